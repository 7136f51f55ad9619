/*
 * Tests AndroidTool's static helpers against a launched SdkActivity. It covers app and device
 * facts, the phone number behind its permission, and a clipboard copy with a toast. It also covers
 * the install intent for an APK, and reads of assets, plain files and zip entries named by a jar:
 * URL. Stream assets under a set archive path are checked too, along with the persisted device id
 * and values. The @Before method mounts shadow external storage and the public Downloads folder,
 * which the download path and the device-id copies depend on. zip() builds a temporary archive
 * with a small entry and a large one, shared by the file tests.
 */
package net.mellalor.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.mellalor.sdk.Game;
import net.mellalor.sdk.SdkActivity;
import net.mellalor.util.Encryption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolTest {

	private static final byte[] TEXT = "stream asset".getBytes(StandardCharsets.UTF_8);
	/** Deflated in the zip to many inflater chunks. */
	private static final byte[] BIG = new byte[300_000];

	static {
		// A fixed seed makes the archive content the same on every run.
		Random random = new Random(7);
		for (int i = 0; i < BIG.length; ++i) BIG[i] = (byte) ('a' + random.nextInt(16));
	}

	private SdkActivity activity;
	private File downloads;

	@Before
	public void start() throws Exception {
		Game.freshStart();
		activity = Game.launch();
		// External storage is marked mounted both globally and for the Downloads folder. The
		// phone-number test shows GetDownloadPath returning "" once storage is removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		ShadowEnvironment.setExternalStorageState(downloads, Environment.MEDIA_MOUNTED);
	}

	private File zip() throws Exception {
		File zip = File.createTempFile("bundle", ".zip");
		zip.deleteOnExit();
		// Closing the stream writes the zip's central directory, without which the entries could
		// not be read back. Each putNextEntry closes the entry before it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/a.txt"));
			out.write(TEXT);
			out.putNextEntry(new ZipEntry("assets/big/bundle.ab"));
			out.write(BIG);
		}
		return zip;
	}

	@Test
	public void appAndDeviceFacts() {
		assertEquals("net.mellalor.sdk", AndroidTool.GetBundleIdentifier());
		assertEquals("1.0", AndroidTool.GetVersionName());
		assertEquals(1, AndroidTool.GetVersionCode());
		Bundle meta = new Bundle();
		meta.putString("channel", "quick");
		meta.putInt("level", 5);
		// The metadata is injected by reinstalling the package info. The int 5 is read back as
		// "5", so values come back as text, and a missing name gives "".
		android.content.pm.PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("net.mellalor.sdk");
		info.applicationInfo.metaData = meta;
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertEquals("quick", AndroidTool.GetApplicationMetaData("channel"));
		assertEquals("5", AndroidTool.GetApplicationMetaData("level"));
		assertEquals("", AndroidTool.GetApplicationMetaData("missing"));
		assertEquals(downloads.toString(), AndroidTool.GetDownloadPath());
		((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		assertTrue(AndroidTool.GetWifiEnabled());
		shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
		assertEquals(42, AndroidTool.GetBatteryLevel());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1000;
		memory.totalMem = 4000;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// The available memory is returned, not the 4000 total.
		assertEquals(1000, AndroidTool.GetSystemAvailableMemory());
		assertEquals("US", AndroidTool.GetCountryCode());
		assertEquals("en", AndroidTool.GetLanguage());
		// The expected text fixes API level 35, so it is tied to the SDK level the tests run at.
		assertEquals("Android OS " + Build.VERSION.RELEASE + " / API-35", AndroidTool.GetOsInfo());
	}

	@Test
	public void phoneNumberAndPermissionsNeedTheGrant() {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800000000");
		// Without READ_PHONE_STATE, GetPhoneNum gives "0" instead of the number set on the line.
		assertFalse(AndroidTool.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
		assertEquals("0", AndroidTool.GetPhoneNum());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(AndroidTool.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
		assertEquals("+8613800000000", AndroidTool.GetPhoneNum());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", AndroidTool.GetDownloadPath());
	}

	@Test
	public void copiesTrimmedTextAndShowsTheTip() {
		// Leading spaces and the trailing space and newline are trimmed away. The main looper is
		// then idled so any work posted for the copy and the toast runs before the checks.
		AndroidTool.CopyToClipboard("  CODE-123 \n", "Copied!");
		ShadowLooper.idleMainLooper();
		assertEquals("CODE-123", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installsAPackageThroughTheFileProvider() throws Exception {
		// The file sits in the app's external files dir. The install intent must carry a content
		// URI from the package's fileprovider authority and the read-grant flag.
		File apk = new File(activity.getExternalFilesDir(null), "update.apk");
		Files.write(apk.toPath(), TEXT);
		AndroidTool.InstallAPK(apk.getPath());
		ShadowLooper.idleMainLooper();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertEquals("net.mellalor.sdk.fileprovider", install.getData().getAuthority());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void readsAssetsFilesAndZipEntries() throws Exception {
		// A bundled asset is read whole, and its length equals its byte count. A missing asset
		// gives null and 0.
		byte[] tip = AndroidTool.GetAssetsData("mellalor_first_tip.json");
		assertTrue(new String(tip, StandardCharsets.UTF_8).contains("\"title\""));
		assertEquals(tip.length, AndroidTool.GetAssetsDataLength("mellalor_first_tip.json"));
		assertNull(AndroidTool.GetAssetsData("missing.json"));
		assertEquals(0, AndroidTool.GetAssetsDataLength("missing.json"));

		File plain = File.createTempFile("plain", ".bin");
		plain.deleteOnExit();
		Files.write(plain.toPath(), TEXT);
		assertArrayEquals(TEXT, AndroidTool.GetFileData("file://" + plain.getPath()));
		assertEquals(TEXT.length, AndroidTool.GetFileLength(plain.getPath()));

		String jar = "jar:file://" + zip().getPath() + "!/";
		assertArrayEquals(TEXT, AndroidTool.GetFileData(jar + "assets/a.txt"));
		assertArrayEquals(BIG, AndroidTool.GetFileData(jar + "assets/big/bundle.ab"));
		assertEquals(TEXT.length, AndroidTool.GetFileLength(jar + "assets/a.txt"));
		assertNull(AndroidTool.GetFileData(jar + "assets/missing.txt"));
		assertEquals(0, AndroidTool.GetFileLength(jar + "assets/missing.txt"));
		// A plain file that does not exist gives null.
		assertNull(AndroidTool.GetFileData(plain.getPath() + ".gone"));
	}

	@Test
	public void loadsStreamAssetsFromTheArchiveSet() throws Exception {
		// Names are looked up relative to the assets folder inside the archive; an empty name
		// gives null.
		AndroidTool.SetStreamAssetPath("jar:file://" + zip().getPath() + "!/assets");
		assertEquals(TEXT.length, AndroidTool.GetStreamAssetLength("a.txt"));
		assertArrayEquals(TEXT, AndroidTool.LoadStreamAsset("a.txt"));
		assertArrayEquals(BIG, AndroidTool.LoadStreamAsset("big/bundle.ab"));
		assertEquals(0, AndroidTool.GetStreamAssetLength("missing.txt"));
		assertNull(AndroidTool.LoadStreamAsset("missing.txt"));
		assertNull(AndroidTool.LoadStreamAsset(""));
	}

	@Test
	public void theDeviceIdAndPersistedValuesAreStoredCompressedInThreePlaces() {
		// The id is not empty and stays the same across calls.
		String id = AndroidTool.GetDeviceId();
		assertFalse(id.isEmpty());
		assertEquals(id, AndroidTool.GetDeviceId());
		assertTrue(AndroidTool.SetPersistString("name", "Hero"));
		assertTrue(AndroidTool.SetPersistInt("lv", 3));
		assertTrue(AndroidTool.SetPersistLong("gold", 1L << 33));
		assertTrue(AndroidTool.SetPersistFloat("rate", 2.5f));
		assertEquals("Hero", AndroidTool.GetPersistString("name"));
		assertEquals(3, AndroidTool.GetPersistInt("lv"));
		assertEquals(1L << 33, AndroidTool.GetPersistLong("gold"));
		assertEquals(2.5f, AndroidTool.GetPersistFloat("rate"), 0f);
		// Each of the three copies decompresses with key length 16 to JSON holding both the guid
		// and the saved name.
		for (File copy : copies()) {
			String stored = Encryption.DecompressStr(read(copy), 16);
			assertTrue(copy.getPath(), stored.contains("\"guid\":\"" + id + "\"") && stored.contains("\"name\":\"Hero\""));
		}
	}

	@Test
	public void theGuidKeyIsRefusedBySetters() {
		String id = AndroidTool.GetDeviceId();
		// The guid key is refused by every setter, so the id cannot be overwritten, and an empty
		// key is refused as well.
		assertFalse(AndroidTool.SetPersistString("guid", "forged"));
		assertFalse(AndroidTool.SetPersistInt("guid", 1));
		assertFalse(AndroidTool.SetPersistString("", "x"));
		assertNull(AndroidTool.GetPersistString(""));
		assertEquals(id, AndroidTool.GetDeviceId());
	}

	@Test
	public void theDeviceIdIsRestoredFromTheDownloadsCopy() throws Exception {
		String id = AndroidTool.GetDeviceId();
		File[] copies = copies();
		// With both external-root copies deleted, a fresh process restores the id from the
		// Downloads copy and writes the other two again. Deleting all three makes the next launch
		// create a new id.
		assertTrue(copies[0].delete() && copies[1].delete());
		Game.freshProcess();
		activity = Game.launch();
		assertEquals(id, AndroidTool.GetDeviceId());
		assertTrue(copies[0].exists() && copies[1].exists());
		Game.freshProcess();
		assertTrue(copies[0].delete() && copies[1].delete() && copies[2].delete());
		Game.launch();
		assertNotEquals(id, AndroidTool.GetDeviceId());
	}

	private File[] copies() {
		// The three paths must match the ones AndroidTool writes: two under the external storage
		// root and one in Downloads.
		File root = Environment.getExternalStorageDirectory();
		return new File[] { new File(root, ".22f3096be1806fbd5c61029101e6562f"), new File(root, ".net.mellalor/sdk.dat"),
				new File(downloads, ".sys_jwg") };
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			// Read failures become an AssertionError carrying the file path, so the failing test
			// names the missing copy.
			throw new AssertionError(file.getPath(), e);
		}
	}
}
