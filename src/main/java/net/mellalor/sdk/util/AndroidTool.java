/*
 * Static helpers that a Unity game calls to query the Android device and app through
 * UnityPlayer.currentActivity, and to read bytes from packaged assets, plain files and zip or jar
 * archives. Most getters catch failures and return a fallback such as "", 0, "0" or null instead
 * of throwing. InstallAPK and CopyToClipboard post their work to the UI thread. GetFileLength and
 * GetFileData open and close an archive on each call. SetStreamAssetPath instead keeps one archive
 * open in static fields, and GetStreamAssetLength and LoadStreamAsset read from it, so it must be
 * called first. The persistence and device id calls forward to MellalorPersist.
 */
package net.mellalor.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AndroidTool
{
	public static final String LOG_TAG = "SDK-AndroidTool";

	public static String GetBundleIdentifier()
	{
		return UnityPlayer.currentActivity.getPackageName();
	}

	public static String GetVersionName()
	{
		try
		{
			return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An empty string marks a failed package lookup, so callers must treat "" as unknown.
			return "";
		}
	}

	public static int GetVersionCode()
	{
		try
		{
			return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// 0 stands for an unknown version code when the package lookup throws.
			return 0;
		}
	}

	public static String GetDownloadPath()
	{
		// Without mounted external storage there is no Downloads folder to report, so an empty
		// string is returned instead of a path.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
		}
		else
		{
			return "";
		}
	}

	public static boolean GetWifiEnabled()
	{
		WifiManager wm = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Only WIFI_STATE_ENABLED counts, so the enabling and disabling states also give false.
		return WifiManager.WIFI_STATE_ENABLED == wm.getWifiState();
	}

	public static int GetBatteryLevel()
	{
		// Below API 21 this method does not read the battery at all and reports a full 100,
		// whatever the real charge.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return 100; // BatteryManager properties need 5.0
		}

		BatteryManager bm = (BatteryManager)UnityPlayer.currentActivity.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percent, from 0 to 100.
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
	}

	public static void InstallAPK(final String path)
	{
		// The work is posted to the UI thread, so this call returns before the installer starts,
		// and errors are only logged.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File fileDir = new File(path);
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						try
						{
							Uri uri = FileProvider.getUriForFile(UnityPlayer.currentActivity, AndroidTool.GetBundleIdentifier() + ".fileprovider", fileDir);
							// The installer needs read access to the content URI, and this flag
							// grants it for this one intent.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
							UnityPlayer.currentActivity.startActivity(intent);
							return;
						}
						catch (Exception e)
						{
							// If the provider can't map this path, the error is logged and control
							// falls through to the plain file URI.
							Log.e(LOG_TAG, "InstallAPK Error", e);
						}
					}

					// This file URI is used directly below API 24 and as the fallback above it.
					intent.setDataAndType(Uri.fromFile(fileDir), "application/vnd.android.package-archive");
					UnityPlayer.currentActivity.startActivity(intent);
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "InstallAPK Error", e);
				}
			}
		});
	}

	public static String GetApplicationMetaData(String name)
	{
		try
		{
			// A missing key makes get return null, and the toString then throws; the catch turns
			// that into "". A missing meta-data bundle ends the same way.
			return UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.get(name).toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static String GetActivityMetaData(String name)
	{
		try
		{
			// Reads meta-data declared on the current activity rather than on the application,
			// with the same "" result for missing keys.
			return UnityPlayer.currentActivity.getPackageManager().getActivityInfo(UnityPlayer.currentActivity.getComponentName(), PackageManager.GET_META_DATA).metaData.get(name).toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static long GetSystemAvailableMemory()
	{
		try
		{
			ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// availMem is in bytes.
			return memoryInfo.availMem;
		}
		catch(Exception e)
		{
			Log.i(LOG_TAG, "GetSystemAvailableMemory Error" + e);
			return 0;
		}
	}

	public static String GetMemoryInfo()
	{
		try
		{
			ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// Only one pid is asked for, so the returned array is read at index 0.
			Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[] {Process.myPid()});
			// Builds "total,available,pss", all in bytes. getTotalPss is in kilobytes, so it is
			// multiplied by 1024; for example, 51200 KB becomes 52428800. The long literal keeps
			// that product from overflowing int.
			return memoryInfo.totalMem + "," + memoryInfo.availMem + "," + memoryInfos[0].getTotalPss() * 1024L;
		}
		catch(Exception e)
		{
			Log.i(LOG_TAG, "GetMemoryInfo Error" + e);
			// Unlike GetSystemAvailableMemory, which returns 0, failure here gives null.
			return null;
		}
	}

	public static String GetCountryCode()
	{
		String countryCode = getLocale().getCountry();
		// The country is the region code of the chosen locale, such as US for en_US, and "" when
		// there is none.
		return null == countryCode ? "" : countryCode;
	}

	public static String GetLanguage()
	{
		String language = getLocale().getLanguage();
		return null == language ? "" : language;
	}

	public static boolean checkSelfPermission(String permission)
	{
		// Below API 23 permissions are granted at install time, so true is returned without
		// asking.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || UnityPlayer.currentActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static String GetPhoneNum()
	{
        // Without READ_PHONE_STATE the number can't be read, so "0" is returned, the same marker
        // as for a missing number.
        if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
            return "0";
        }

		TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		// Null and empty both map to "0", so callers only need to check one marker.
		if(null == number || number.isEmpty())
		{
			return "0";
		}
		return number;
	}

	public static String GetOsInfo()
	{
		// For example "Android OS 10 / API-29".
		return "Android OS " + Build.VERSION.RELEASE + " / API-" + Build.VERSION.SDK_INT;
	}

	private static Locale getLocale()
	{
		// Below API 24 the single locale field is used; from API 24 on, the first entry of the
		// locale list is used.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			return UnityPlayer.currentActivity.getResources().getConfiguration().locale;
		}
		else
		{
			return UnityPlayer.currentActivity.getResources().getConfiguration().getLocales().get(0);
		}
	}

	public static String GetDeviceId()
	{
		// Delegates to MellalorPersist.getGuid; no telephony or hardware id is read here.
		return MellalorPersist.getGuid();
	}

	public static void CopyToClipboard(final String txt, final String tip)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@SuppressLint("NewApi")
			@Override
			public void run()
			{
				Log.i(LOG_TAG, "CopyText");
				ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				// Leading and trailing whitespace is dropped before copying, and tip is then shown
				// as a short toast.
				clipboardManager.setText(txt.trim());
				Toast.makeText(UnityPlayer.currentActivity, tip, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static int GetAssetsDataLength(String fullPath)
	{
		try
		{
			InputStream in = UnityPlayer.currentActivity.getAssets().open(fullPath);
			// The stream's available() count is returned as the asset size. Any failure, including
			// a missing asset, yields 0.
			int length = in.available();
			in.close();
			return length;
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public static byte[] GetAssetsData(String fullPath)
	{
		try
		{
			InputStream in = UnityPlayer.currentActivity.getAssets().open(fullPath);
			// The buffer is sized from available(), and readFully either fills it or throws, which
			// gives null.
			byte[] buffer = new byte[in.available()];
			new DataInputStream(in).readFully(buffer);
			in.close();
			return buffer;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public static int GetFileLength(String full)
	{
		ZipFile zipFile = null;

		try
		{
			int pos = full.lastIndexOf('!');
			int offset = 0;
			if(full.startsWith("jar:file://"))
			{
				offset = 11;
			}
			else if(full.startsWith("file://"))
			{
				offset = 7;
			}

			if(pos < 0)
			{
				// No '!' means a plain file, whose length is returned as an int; a missing file
				// falls through to 0.
				File file = new File(0 == offset ? full : full.substring(offset));

				if(file.exists())
				{
					return (int)file.length();
				}
			}
			// file: jar:file:// xxxx ! /assets/some/path
			// example :
			// '/data/app/net.mellalor.sdk-1/base.apk' + !assets/StreamingAssets
			else
			{
				File file = new File(full.substring(offset, pos));

				if(file.exists())
				{
					if(11 == offset)
					{
						zipFile = new JarFile(file);
					}
					else
					{
						zipFile = new ZipFile(file);
					}

					// skip '!' and the character after it
					String entryName = full.substring(pos + 2);

					ZipEntry zipEntry = zipFile.getEntry(entryName);

					if(null != zipEntry)
					{
						// getSize is the entry's uncompressed size as recorded in the archive.
						return (int)zipEntry.getSize();
					}
				}
			}
		}
		catch(Exception e)
		{
			return 0;
		}
		finally
		{
			// The archive is closed on every path, including the returns above.
			if(null != zipFile)
			{
				try
				{
					zipFile.close();
				}
				catch(Exception e)
				{
					Log.e(LOG_TAG, "GetStreamLength", e);
				}
			}
		}

		// Reached when the file, archive or entry is missing.
		return 0;
	}

	public static byte[] GetFileData(String full)
	{
		InputStream in = null;
		ZipFile zipFile = null;

		try
		{
			int pos = full.lastIndexOf('!');
			int offset = 0;
			if(full.startsWith("jar:file://"))
			{
				offset = 11;
			}
			else if(full.startsWith("file://"))
			{
				offset = 7;
			}

			if(pos < 0)
			{
				File file = new File(0 == offset ? full : full.substring(offset));

				if(file.exists())
				{
					in = new FileInputStream(file);
				}
				else
				{
					// A missing file, archive or entry returns null, the same as a read error.
					return null;
				}
			}
			// file: jar:file:// xxxx ! /assets/some/path
			// example :
			// '/data/app/net.mellalor.sdk-1/base.apk' + !assets/StreamingAssets
			else
			{
				File file = new File(full.substring(offset, pos));

				if(file.exists())
				{
					if(11 == offset)
					{
						zipFile = new JarFile(file);
					}
					else
					{
						zipFile = new ZipFile(file);
					}

					// skip '!' and the character after it
					String entryName = full.substring(pos + 2);

					ZipEntry zipEntry = zipFile.getEntry(entryName);

					if(null != zipEntry)
					{
						in = zipFile.getInputStream(zipEntry);
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}

			// in is always set here, because every branch that would leave it null has already
			// returned.
			byte[] buffer = new byte[in.available()];
			new DataInputStream(in).readFully(buffer);
			return buffer;
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			// The entry stream is closed before its archive.
			if(null != in)
			{
				try
				{
					in.close();
				}
				catch( Exception e )
				{
					Log.e(LOG_TAG, "GetStreamData", e);
				}
			}
			if(null != zipFile)
			{
				try
				{
					zipFile.close();
				}
				catch( Exception e )
				{
					Log.e(LOG_TAG, "GetStreamData", e);
				}
			}
		}
	}


	/**
	 * Archive opened by SetStreamAssetPath and kept open for GetStreamAssetLength and
	 * LoadStreamAsset; it is null until a path opens successfully.
	 */
	private static ZipFile mStreamAsset = null;
	/**
	 * Last path passed to SetStreamAssetPath, kept so that passing the same path again skips
	 * reopening.
	 */
	private static String mStreamAssetPath = null;
	/**
	 * Entry-name prefix inside the archive, such as "assets/" for a path ending in "!/assets".
	 */
	private static String mStreamAssetDir = null;

	public static void SetStreamAssetPath(String full)
	{
		// The same path, or null twice, keeps the current archive; the reference check covers the
		// case where both are null.
		if(full == mStreamAssetPath || (null != full && full.equals(mStreamAssetPath)))
		{
			return;
		}

		// The previous archive is closed before a new one is opened, so at most one is held.
		if(null != mStreamAsset)
		{
			try
			{
				mStreamAsset.close();
				mStreamAsset = null;
			}
			catch(Exception e)
			{
				Log.e(LOG_TAG, "SetStreamAssetPath", e);
			}
		}

		mStreamAssetPath = full;

		// A null or empty path opens nothing, so later loads log that setup is missing.
		if(null != full && !full.isEmpty())
		{
			try
			{
				int pos = full.lastIndexOf('!');
				int offset = 0;
				if(full.startsWith("jar:file://"))
				{
					offset = 11;
				}
				else if(full.startsWith("file://"))
				{
					offset = 7;
				}

				// such as
				// jar:file:///data/app/net.mellalor.sdk-1/base.apk!/assets/
				// file:/data/app/net.mellalor.sdk-1/base.apk!/assets/
				mStreamAssetDir = (pos < 0 ? "" : full.substring(pos + 2) + File.separatorChar);
				// Without '!', the whole path after the scheme names the archive.
				String jarName = (pos < 0 ? full.substring(offset) : full.substring(offset, pos));

				if(11 == offset)
				{
					mStreamAsset = new JarFile(jarName);
				}
				else
				{
					mStreamAsset = new ZipFile(jarName);
				}

				Log.i(LOG_TAG, "SetStreamAssetPath success " + jarName);
			}
			catch(Exception e)
			{
				// An opening failure is only logged and leaves mStreamAsset null.
				Log.e(LOG_TAG, "SetStreamAssetPath", e);
			}
		}
	}

	public static int GetStreamAssetLength(String path)
	{
		if(null == mStreamAsset)
		{
			Log.e(LOG_TAG, "GetStreamAssetLength you must call SetStreamPath correct first");
			return 0;
		}

		if(null == path || path.isEmpty())
		{
			return 0;
		}

		try
		{
			// The stored prefix is joined to the relative path, for example "assets/" +
			// "data/a.bin".
			ZipEntry ze = mStreamAsset.getEntry(mStreamAssetDir + path);

			if(null != ze)
			{
				return (int)ze.getSize();
			}
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "GetStreamAssetLength", e);
		}

		return 0;
	}

	public static byte[] LoadStreamAsset(String path)
	{
		if(null == mStreamAsset)
		{
			Log.e(LOG_TAG, "LoadStreamAsset you must call SetStreamPath correct first");
			return null;
		}

		if(null == path || path.isEmpty())
		{
			return null;
		}

		InputStream in = null;

		try
		{
			ZipEntry ze = mStreamAsset.getEntry(mStreamAssetDir + path);

			if(null == ze)
			{
				return null;
			}

			in = mStreamAsset.getInputStream(ze);
			byte[] buffer = new byte[in.available()];
			new DataInputStream(in).readFully(buffer);
			return buffer ;
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(null != in)
			{
				try
				{
					in.close();
				}
				catch(Exception e)
				{
					Log.e(LOG_TAG, "LoadStreamAsset", e);
				}
			}
		}
	}

	/**
	 * The persistence getters and setters forward their arguments unchanged to MellalorPersist.
	 */
	public static String GetPersistString(String key)
	{
		return MellalorPersist.getPersistString(key);
	}

	public static int GetPersistInt(String key)
	{
		return MellalorPersist.getPersistInt(key);
	}

	public static long GetPersistLong(String key)
	{
		return MellalorPersist.getPersistLong(key);
	}

	public static float GetPersistFloat(String key)
	{
		return MellalorPersist.getPersistFloat(key);
	}

	public static boolean SetPersistString(String key, String v)
	{
		return MellalorPersist.setPersistString(key, v);
	}

	public static boolean SetPersistInt(String key, int v)
	{
		return MellalorPersist.setPersistInt(key, v);
	}

	public static boolean SetPersistLong(String key, long v)
	{
		return MellalorPersist.setPersistLong(key, v);
	}

	public static boolean SetPersistFloat(String key, float v)
	{
		return MellalorPersist.setPersistFloat(key, v);
	}
}
