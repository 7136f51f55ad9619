/*
 * Robolectric tests of how the SDK config is loaded at startup. The application reads the config
 * asset, logs the merged JSON under SDK.LOG_TAG and registers one proxy per enabled entry. An
 * encrypted override file in external storage is merged over the asset, while a zero-byte file
 * leaves the asset as it is. Tests that write the override call Game.freshStart, which clears the
 * statics and reruns SDK.attachBaseContext so the file is read. Results are checked through the
 * logged lines and through the SDK.getSdkId and SDK.getSdk lookups.
 */
package net.mellalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mellalor.util.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * This is a substring match against every line logged under SDK.LOG_TAG, in any order.
	 */
	private static boolean logged(String part) {
		for (String line : Game.logs(SDK.LOG_TAG)) if (line.contains(part)) return true;
		return false;
	}

	/**
	 * The path is "crc/" plus the MD5 of the config name, inside the app's external files dir. The
	 * parent directories are created so that Files.write and createNewFile do not fail on a
	 * missing folder.
	 */
	private static File overrideFile() {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getExternalFilesDir(null), "crc/" + Encryption.getMd5("mellalor_sdk_cfg"));
		file.getParentFile().mkdirs();
		return file;
	}

	@Test
	public void theManifestsApplicationLoadsTheAssetAndRegistersQuick2() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof QuickSdkApp);
		// The logged config begins with the Quick2 entry, and its productCode comes from the
		// asset.
		assertTrue(logged("sdk cfg : {\"Quick2\":{"));
		assertTrue(logged("\"productCode\":\"demo-product-code\""));
		assertTrue(logged("reg sdk proxy [net.mellalor.sdk.Quick2]"));
		// The id must be above zero because getSdkId answers 0 for names that are not registered.
		assertTrue(SDK.getSdkId("Quick2") > 0);
		assertTrue(SDK.getSdk(SDK.getSdkId("Quick2")) instanceof Quick2);
	}

	@Test
	@Config(application = SdkApplication.class)
	public void sdkApplicationDoesTheSameWithoutQuickSdk() {
		assertTrue(logged("Application is attachBaseContext!"));
		assertTrue(logged("\"productKey\":\"demo-product-key\""));
		assertTrue(logged("reg sdk proxy [net.mellalor.sdk.Quick2]"));
		assertTrue(logged("Application is Create!"));
		assertTrue(SDK.getSdkId("Quick2") > 0);
	}

	@Test
	public void anOverrideFileIsMergedOverTheAsset() throws Exception {
		// The key length 16 must match the one used when reading, because Encryption only reads
		// data back with the same length. The "Off" entry is disabled but still expected in the
		// logged config.
		Files.write(overrideFile().toPath(), Encryption.CompressStr(
				"{\"Quick2\":{\"enable\":true,\"productCode\":\"override-code\",\"productKey\":\"k\"},\"Off\":{\"enable\":false}}", 16));
		// Without freshStart the config loaded before this file existed would stay in place.
		Game.freshStart();
		assertEquals("override-code", SDK.getSdk(SDK.getSdkId("Quick2")).getConfig().getString("productCode"));
		assertTrue(logged("\"Off\":{\"enable\":false}"));
	}

	@Test
	public void anEmptyOverrideFileKeepsTheAssetConfig() throws Exception {
		// A zero-byte override must leave the asset's productKey untouched.
		overrideFile().createNewFile();
		Game.freshStart();
		assertEquals("demo-product-key", SDK.getSdk(SDK.getSdkId("Quick2")).getConfig().getString("productKey"));
	}

	/** A proxy that listens to the app hooks, registered through the config like any other. */
	public static class AppHookProbe extends SdkProxy implements ISdkAppListener, ISdkReceiveListener {
		/**
		 * The test never holds the instance SDK registers, so each hook is recorded in this static
		 * list in arrival order. It must be cleared before each run.
		 */
		static final List<String> hooks = new ArrayList<>();

		@Override
		public int checkInit(Activity activity) {
			// Per ISdkProxy, 2 means ready.
			return 2;
		}

		@Override
		public ISdkListener getSdkListener() {
			// Returning itself makes SDK add the probe as an app-level listener. Returning null
			// would leave every hook unrecorded.
			return this;
		}

		@Override
		public void attachBaseContext(Application app, Context base) {
			hooks.add("attachBaseContext");
		}

		@Override
		public void onAppCreate(Application app) {
			hooks.add("onAppCreate");
		}

		@Override
		public void onAppTerminate(Application app) {
			hooks.add("onAppTerminate");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			hooks.add("onReceive " + intent.getAction());
		}
	}

	@Test
	public void appHooksReachTheProxiesListeners() throws Exception {
		// "AppStartTest$AppHookProbe" is the nested class's binary name. Quick2 is still asserted
		// afterwards, which shows the override is merged rather than replacing the asset.
		Files.write(overrideFile().toPath(), Encryption.CompressStr("{\"AppStartTest$AppHookProbe\":{\"enable\":true}}", 16));
		AppHookProbe.hooks.clear();
		Game.freshStart();
		assertTrue(SDK.getSdkId("Quick2") > 0);
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate();
		app.onTerminate();
		// setClass sends the broadcast explicitly to SdkReceiver. Idling the main looper is what
		// delivers it.
		app.sendBroadcast(new Intent("net.mellalor.sdk.TEST").setClass(app, SdkReceiver.class));
		ShadowLooper.idleMainLooper();
		// "attachBaseContext" was recorded by freshStart's SDK.attachBaseContext call, and the
		// other three entries by the calls above, in that order.
		assertEquals(Arrays.asList("attachBaseContext", "onAppCreate", "onAppTerminate", "onReceive net.mellalor.sdk.TEST"), AppHookProbe.hooks);
	}

	@Test
	public void noConfigAssetRegistersNothingAndSkipsTheOverride() throws Exception {
		Files.write(overrideFile().toPath(), Encryption.CompressStr("{\"Quick2\":{\"enable\":true}}", 16));
		// freshProcess clears state but loads nothing, so the loadModule call below is the only
		// load.
		Game.freshProcess();
		// A fresh AssetManager created by reflection holds no assets, so the config asset is
		// missing.
		final AssetManager none = AssetManager.class.getDeclaredConstructor().newInstance();
		SDK.loadModule(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return none;
			}
		});
		// Even though the override enables Quick2, nothing is registered, and GetAllSdk answers
		// null.
		assertTrue(SDK.noAnySdk());
		assertEquals(null, SDK.GetAllSdk());
	}
}
