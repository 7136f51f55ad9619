/*
 * Bridges a Unity game and pluggable platform SDK adapters that implement ISdkProxy. At
 * application startup, attachBaseContext loads a config from the APK assets, optionally merged
 * with a file in external storage. It registers each enabled entry by reflection into a fixed
 * table of proxies and collects their listeners. The game then calls Init with the name of a Unity
 * object that receives replies, and addresses each adapter by an integer id for login, pay, share
 * and other calls. Each call is forwarded only when the adapter implements the matching capability
 * interface, and results go back through UnityPlayer.UnitySendMessage.
 */
package net.mellalor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import net.mellalor.util.Encryption;
import net.mellalor.util.JsonTable;
import net.mellalor.util.NameValueIterator;
import net.mellalor.util.StringUtil;

/**
 * sdk 入口
 */
public final class SDK {
	/**
	 * Method names on the Unity receiver passed to UnitySendMessage; MSG_COMMON is the one used by
	 * the single-argument sendToGame.
	 */
	public static final String MSG_COMMON = "OnSdkMessage";
	public static final String MSG_INIT = "OnSdkInit";
	public static final String MSG_EXIT = "OnSdkExit";
	public static final String MSG_LOGIN = "OnSdkLogin";
	public static final String MSG_RELOGIN = "OnSdkRelogin";
	public static final String MSG_LOGOUT = "OnSdkLogout";
	public static final String MSG_VERIFIED = "OnSdkVerified";
	public static final String MSG_PAY = "OnSdkPay";
	public static final String MSG_MEMORY_WARNING = "OnMemoryWarning";
	public static final String MSG_PERMISSION_REQUEST = "OnSdkPermissionRequest";

	/**
	 * Resolves to "net.mellalor.sdk"; used to turn short config keys and names into class names
	 * and back.
	 */
	public static final String PACKAGE_NAME = SDK.class.getPackage().getName();

	public final static String LOG_TAG = "SDK";

	/**
	 * Distinct listeners of registered proxies in registration order; the lifecycle fan-out
	 * methods iterate it.
	 */
	private final static ArrayList<ISdkListener> _Listener = new ArrayList<>();

	/**
	 * Slot 0 of _Proxy is never filled by register, so a proxy id is its slot index from 1 and 0
	 * means "no sdk"; _ProxySize is one past the highest slot used, so 1 means none registered.
	 */
	private final static int PROXY_MAX_SIZE = 128;
	private static ISdkProxy[] _Proxy = new ISdkProxy[PROXY_MAX_SIZE];
	private static int _ProxySize = 1;

	/**
	 * Unity GameObject name set by Init; the sendToGame overloads without a receiver argument drop
	 * messages while it is null.
	 */
	private static String _Receiver = null;

    /**
     * Returns the class name relative to this package, e.g. "net.mellalor.sdk.Foo" gives "Foo".
     * Classes outside the package keep their full name. Returns null when no proxy is registered.
     */
    public static String getSdkName(ISdkProxy proxy) {
        if(_ProxySize <= 1) return null;
        String txt = proxy.getClass().getName();
        // The package name itself is returned unchanged, and names in subpackages keep the
        // subpackage, e.g. "net.mellalor.sdk.ext.Bar" gives "ext.Bar".
        if(PACKAGE_NAME.equals(txt) || !txt.startsWith(PACKAGE_NAME))
            return txt;
        else {
            return txt.substring(PACKAGE_NAME.length() + 1);
        }
    }

	/**
	 * Accepts short forms: "Foo" and ".Foo" both become "net.mellalor.sdk.Foo" before a
	 * case-insensitive match against each registered class name. Returns 0 when nothing matches or
	 * nothing is registered.
	 */
	public static int getSdkId(String sdkName) {
		if(sdkName == null || _ProxySize <= 1) return 0;
		String name = sdkName;
		if(!name.startsWith(PACKAGE_NAME)) {
			name = PACKAGE_NAME + (('.' == name.charAt(0)) ? "" : ".") + name;
		}
		for(int i = 1; i < _ProxySize; ++i) {
			if(_Proxy[i] != null && name.equalsIgnoreCase(_Proxy[i].getClass().getName()))
				return i;
		}
		return 0;
	}

	/**
	 * Identity lookup of a proxy's slot; when hint already holds that exact instance the scan is
	 * skipped, otherwise slots are searched from 1 and 0 is returned if absent.
	 */
	static int getSdkId(ISdkProxy proxy, int hint) {
		if(_ProxySize <= 1 || proxy == null) return 0;
		if(hint > 0 && hint < _ProxySize) {
			if(_Proxy[hint] == proxy) return hint;
		}
		for(int i = 1; i < _ProxySize; ++i) {
			if(proxy == _Proxy[i])
				return i;
		}
		return 0;
	}

	public static ISdkProxy getSdk(int id) {
		return (id >= 1 && id < _ProxySize) ? _Proxy[id] : null;
	}

	/**
	 * Loads the class by full name, checks that it is a concrete ISdkProxy, instantiates it
	 * through its no-arg constructor and stores it, then adds its sdk listener here and its
	 * activity listener to SdkActivity. Returns null on any rejection or exception, which is
	 * logged.
	 */
	private static ISdkProxy register(String sdk) {
		try {
			Class<?> claxx = Class.forName(sdk);
			if(claxx == null) {
				Log.e(LOG_TAG, "reg sdk proxy [" + sdk + "] can not be load");
				return null;
			}
			if(claxx.isInterface()) {
				Log.e(LOG_TAG, "reg sdk proxy [" + sdk + "] can not be interface");
				return null;
			}
			if(!ISdkProxy.class.isAssignableFrom(claxx)) {
				Log.e(LOG_TAG, "reg sdk proxy [" + sdk + "] must implements ISdkProxy");
				return null;
			}
			// A second instance of an already registered class is refused, matched by exact class.
			if(_ProxySize > 1) {
				for(int i = 1; i < _ProxySize; ++i) {
					if(_Proxy[i] == null) continue;
					if(_Proxy[i].getClass() == claxx) {
						Log.w(LOG_TAG, "reg sdk proxy [" + claxx.getName() + "] was registered!");
						return null;
					}
				}
				// Reuses the first empty slot below _ProxySize before growing the table, so
				// existing ids stay unchanged.
				for(int i = 1; i < _ProxySize; ++i) {
					if(_Proxy[i] == null) {
						ISdkProxy proxy = (ISdkProxy) claxx.newInstance();
						_Proxy[i] = proxy;
						addListener(proxy.getSdkListener());
						SdkActivity.addListener(proxy.getActivityListener());
						Log.i(LOG_TAG, "reg sdk proxy [" + claxx.getName() + "] success");
						return proxy;
					}
				}
				// With _ProxySize at PROXY_MAX_SIZE nothing is appended.
				if(_ProxySize >= PROXY_MAX_SIZE) {
					Log.w(LOG_TAG, "reg sdk proxy [" + claxx.getName() + "] can not be add list is full, this never happen!");
					return null;
				}
			}
			// Appending: the first registration lands in slot 1.
			ISdkProxy proxy = (ISdkProxy) claxx.newInstance();
			_Proxy[_ProxySize++] = proxy;
			addListener(proxy.getSdkListener());
			SdkActivity.addListener(proxy.getActivityListener());
			Log.i(LOG_TAG, "reg sdk proxy [" + claxx.getName() + "] success");
			return proxy;
		} catch (Exception e) {
			Log.e(LOG_TAG, "sdk [" + sdk + "] register error : ", e);
		}
		return null;
	}

	/**
	 * Null listeners are ignored and contains (equals) keeps one entry per listener, so a listener
	 * shared by two proxies is notified once.
	 */
	private static void addListener(ISdkListener listener) {
		if(listener == null) return;
		if(!_Listener.contains(listener)) {
			_Listener.add(listener);
		}
	}

	/**
	 * Direct send to a named Unity object, independent of Init.
	 */
	public static void sendToGame(String receiver, String msg, String arg) {
		UnityPlayer.UnitySendMessage(receiver, msg, arg);
	}

	public static void sendToGame(String msg, String arg) {
		if(_Receiver == null) {
			Log.w(LOG_TAG, msg + ":you must call SDK.Init and pass a receiver");
			return;
		}
		UnityPlayer.UnitySendMessage(_Receiver, msg, arg);
	}

	public static void sendToGame(String arg) {
		if(_Receiver == null) {
			Log.w(LOG_TAG, MSG_COMMON + ":you must call SDK.Init and pass a receiver");
			return;
		}
		UnityPlayer.UnitySendMessage(_Receiver, MSG_COMMON, arg);
	}

	public static Activity mainActivity() { return UnityPlayer.currentActivity; }

	/**
	 * Compares the current thread with the main Looper's thread to detect the Android UI thread.
	 */
	public static boolean inMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static boolean noAnySdk() { return _ProxySize <= 1; }

	/**
	 * Sends MSG_INIT "0" only when no registered proxy reports status 1 or 3; with none registered
	 * it sends at once. Covers the case where Init sent nothing because a proxy reported 1.
	 */
	public static void checkInitToGame() {
		if(_ProxySize > 1) {
			for (int i = 1; i < _ProxySize; ++i) {
				int stat = _Proxy[i].initStatus();
				if ((1 == stat) || (3 == stat)) return;
			}
		}
		sendToGame(MSG_INIT, "0");
	}

	/**
	 * Stores the receiver, then calls checkInit on each proxy in slot order. A status of 3 or an
	 * exception replies "1" at once and leaves later proxies unchecked. A status of 1 from any
	 * proxy suppresses the reply here, leaving it to checkInitToGame. Otherwise, or with no
	 * proxies, "0" is sent. For example statuses {0, 1} send nothing, while {1, 3} send "1".
	 */
	public static void Init(String recv,String extra) {
		Log.w(LOG_TAG, "Init " + _ProxySize);
		// When no receiver was stored by an earlier call, this "1" reply only produces a warning
		// log, since sendToGame needs _Receiver.
		if(recv == null || recv.isEmpty()) {
			Log.e(LOG_TAG, "SDK.Init, arg 1 receiver can not be null or empty");
			sendToGame(MSG_INIT, "1");
			return;
		}
		_Receiver = recv;
		for(int i = 0; i < _ProxySize; ++i) {
			Log.i(LOG_TAG, "SDK.Init " + i + " _Proxy[" + i + "]=" + _Proxy[i]);
		}
		if(_ProxySize > 1) {
			Activity context = UnityPlayer.currentActivity;
			boolean inited = false;
			for (int i = 1; i < _ProxySize; ++i) {
				Log.i(LOG_TAG, "SDK.Init " + i + " _Proxy[" + i + "]=" + _Proxy[i]);
				try {
					if (_Proxy[i] == null) continue;
					int stat = _Proxy[i].checkInit(context);
					Log.i(LOG_TAG, "SDK.Init " + _Proxy[i].sdkName() + " stat = " + stat);
					if (3 == stat) {
						sendToGame(MSG_INIT, "1");
						return;
					} else if (1 == stat) {
						inited = true;
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "SDK.Init, target sdk [" + _Proxy[i].sdkName() + "] error : ", e);
					sendToGame(MSG_INIT, "1");
					return;
				}
			}
			if(inited) return;
		}
		sendToGame(MSG_INIT, "0");
	}

	/**
	 * Builds a JSON list with one row per occupied slot giving its id, name, config and which
	 * capability interfaces it implements; returns null when none are registered.
	 */
	public static String GetAllSdk() {
		if(_ProxySize < 2) return null;
		JsonTable out = new JsonTable(_ProxySize - 1, 0);
		for(int i = 1; i < _ProxySize; ++i) {
			ISdkProxy proxy = _Proxy[i];
			if(proxy == null) continue;
			JsonTable row = new JsonTable(0, 8);
			row.set("id", i);
			row.set("name", proxy.sdkName());
			row.set("cfg", proxy.getConfig());
			row.set("hasAuth", proxy instanceof ISdkAuth);
			row.set("hasShare", proxy instanceof ISdkShare);
			row.set("hasPay", proxy instanceof ISdkPay);
			row.set("hasStat", proxy instanceof ISdkStat);
			out.add(row);
		}
		return out.toJson();
	}

	/**
	 * Maps each permission requested in the manifest to whether it is currently granted; null when
	 * the manifest requests none or the lookup throws.
	 */
	public static String GetPermissions() {
		try {
			Activity context = UnityPlayer.currentActivity;
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if(pi.requestedPermissions == null) return null;
			JsonTable out = new JsonTable(0, pi.requestedPermissions.length);
			for(int i = 0; i < pi.requestedPermissions.length; ++i) {
				out.set(pi.requestedPermissions[i], CheckPermission(pi.requestedPermissions[i]));
			}
			return out.toJson();
		} catch (Exception e) {
			Log.e(LOG_TAG, "SDK.GetPermissions error : ", e);
			return null;
		}
	}

	public static boolean CheckPermission(String perm) {
		// Before Android 6.0 (API 23) permissions are granted at install, so the runtime check is
		// skipped; RequestPermissions returns silently for the same reason.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		return (UnityPlayer.currentActivity.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * The list is comma-separated. SdkActivity.REQUEST_CODE_PERMISSION is passed to
	 * requestPermissions.
	 */
	public static void RequestPermissions(String list) {
		if(list == null || list.isEmpty()) return;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
		UnityPlayer.currentActivity.requestPermissions(StringUtil.split(list, ','), SdkActivity.REQUEST_CODE_PERMISSION);
	}

	/**
	 * Acts as a getter when data is null, returning the proxy's config as JSON or null. Otherwise
	 * it parses data into a new JsonTable, passes it to setConfig and returns "" so a set is
	 * distinguishable from a failed lookup.
	 */
	public static String SdkConfig(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.SdkConfig, can not get sdk with sdkId : " + sdk);
			return null;
		}
		if(data == null) {
			JsonTable cfg = proxy.getConfig();
			if (cfg != null) return cfg.toJson();
			else return null;
		}
		proxy.setConfig(new JsonTable(data));
		return "";
	}

	/**
	 * GetChannel through Invite share one pattern: look up the proxy by slot id, log and return
	 * false or null when the slot is empty, and forward with the current Unity activity only if
	 * the proxy implements the needed capability interface; otherwise the result is false or null.
	 */
	public static String GetChannel(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.GetChannel, can not get sdk with sdkId : " + sdk);
			return null;
		}
		if(proxy instanceof ISdkAuth) {
			return ((ISdkAuth)proxy).GetChannel(UnityPlayer.currentActivity, data);
		}
		return null;
	}

	public static boolean Login(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.Login, can not get sdk with sdkId : " + sdk);
			return false;
		}
		return (proxy instanceof ISdkAuth) && ((ISdkAuth)proxy).Login(UnityPlayer.currentActivity, data);
	}

	public static boolean Logout(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.Login, can not get sdk with sdkId : " + sdk);
			return false;
		}
		return (proxy instanceof ISdkAuth) && ((ISdkAuth)proxy).Logout(UnityPlayer.currentActivity, data);
	}

	public static boolean Pay(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.Pay, can not get sdk with sdkId : " + sdk);
			return false;
		}
		return (proxy instanceof ISdkPay) && ((ISdkPay)proxy).Pay(UnityPlayer.currentActivity, data);
	}

	public static boolean ShowAccountCenter(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.ShowAccountCenter, can not get sdk with sdkId : " + sdk);
			return false;
		}
		return (proxy instanceof ISdkAuth) && ((ISdkAuth)proxy).ShowAccountCenter(UnityPlayer.currentActivity, data);
	}

	public static boolean ShowExitView(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.ShowExitView, can not get sdk with sdkId : " + sdk);
			return false;
		}
		return (proxy instanceof ISdkAuth) && ((ISdkAuth)proxy).ShowExitView(UnityPlayer.currentActivity, data);
	}

	public static void Share(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.Share, can not get sdk with sdkId : " + sdk);
			return;
		}
		if(proxy instanceof ISdkShare) {
			((ISdkShare)proxy).Share(UnityPlayer.currentActivity, data);
		}
	}

	public static void Invite(int sdk,String data) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.Invite, can not get sdk with sdkId : " + sdk);
			return;
		}
		if(proxy instanceof ISdkShare) {
			((ISdkShare)proxy).Invite(UnityPlayer.currentActivity, data);
		}
	}

	/**
	 * Invoke is on ISdkProxy itself, so no capability check is made; key and arg are passed
	 * through unchanged.
	 */
	public static String Invoke(int sdk,String key,String arg) {
		ISdkProxy proxy = _Proxy[sdk];
		if(proxy == null) {
			Log.e(LOG_TAG, "SDK.Invoke, can not get sdk with sdkId : " + sdk);
			return null;
		}
		return proxy.Invoke(UnityPlayer.currentActivity, key, arg);
	}

	/**
	 * Reads the config from the asset file and an optional external override, both decoded with
	 * Encryption.DecompressStr, then registers the enabled entries.
	 */
	static void loadModule(Context context) {
		JsonTable js_cfg = null;
		InputStream in = null;
		// The do-while(false) lets a missing asset break out; FileNotFoundException from the asset
		// open also skips the override file and is not logged.
		do {
			try {
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
				in = context.getAssets().open("mellalor_sdk_cfg.dat");
				// An asset whose available() reports 0 is treated as empty and not read.
				if (in.available() > 0) {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					if(out.size() > 0) {
						js_cfg = new JsonTable(Encryption.DecompressStr(out.toByteArray(), 16));
					}
				}
				// Clears the buffered asset bytes so the override is decoded on its own and not
				// appended to the asset data.
				out.reset();
				in.close();
				in = null;
				// Optional override at <external files>/crc/<md5 of "mellalor_sdk_cfg">. Its keys
				// are merged into the asset config, or it is used alone if the asset was empty.
				File fss = new File(context.getExternalFilesDir(null), "crc" + File.separatorChar + Encryption.getMd5("mellalor_sdk_cfg"));
				if (fss.exists()) {
					in = new FileInputStream(fss);
					if (in.available() > 0) {
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						if(out.size() > 0) {
							if(js_cfg == null) {
								js_cfg = new JsonTable(Encryption.DecompressStr(out.toByteArray(), 16));
							}
							else {
								js_cfg.merge(new JsonTable(Encryption.DecompressStr(out.toByteArray(), 16)));
							}
						}
					}
				}
			} catch(FileNotFoundException e) {
				break;
			} catch (Exception e) {
				Log.e(LOG_TAG, "load mellalor_sdk_cfg get error : ", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} while(false);
		// Top-level entries with an empty name or a non-table value are skipped; a failure in one
		// entry is logged and the loop continues with the next.
		if(js_cfg != null && js_cfg.tableSize() > 0) {
			Log.i(LOG_TAG, "sdk cfg : " + js_cfg.toJson());
			NameValueIterator it = js_cfg.getIterator();
			while(it.next()) {
				String name = it.getName();
				if(name == null || name.isEmpty()) continue;
				if(!(it.getObject() instanceof JsonTable)) continue;
				try {
					if(it.getObject() instanceof JsonTable) {
						JsonTable sdk = (JsonTable)it.getObject();
						if (sdk.getBool("enable")) {
							// Each top-level key is a class simple name, e.g. "Foo" becomes
							// "net.mellalor.sdk.Foo". Only entries whose "enable" is true are
							// registered, and each gets its own sub-table as config.
							name = PACKAGE_NAME + "." + name;
							ISdkProxy proxy = register(name);
							if (proxy != null) {
								proxy.setConfig(sdk);
							}
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "sdk [" + name + "] load error : ", e);
				}
			}
		}
	}

	/**
	 * Must run before onAppCreate and the other fan-outs, since loadModule here is what registers
	 * proxies and fills _Listener.
	 */
	static void attachBaseContext(Application app, Context base) {
		loadModule(base);
		if(_Listener.size() < 1) return;
		// Each listener's exception is caught and logged so one failing adapter does not stop
		// later ones; the same holds in onAppCreate, onAppTerminate and onReceive.
		for(int i = 0; i < _Listener.size(); ++i) {
			ISdkListener listener = _Listener.get(i);
			if(listener instanceof ISdkAppListener) {
				try {
					((ISdkAppListener)listener).attachBaseContext(app, base);
				} catch(Exception e) {
					Log.e(LOG_TAG, "attachBaseContext error : ", e);
				}
			}
		}
	}

	/**
	 * Forwards only to listeners that also implement ISdkAppListener, in registration order.
	 */
	static void onAppCreate(Application app) {
		if(_Listener.size() < 1) return;
		for(int i = 0; i < _Listener.size(); ++i) {
			ISdkListener listener = _Listener.get(i);
			if(listener instanceof ISdkAppListener) {
				try {
					((ISdkAppListener)listener).onAppCreate(app);
				} catch(Exception e) {
					Log.e(LOG_TAG, "onAppCreate error : ", e);
				}
			}
		}
	}

	static void onAppTerminate(Application app) {
		if(_Listener.size() < 1) return;
		for(int i = 0; i < _Listener.size(); ++i) {
			ISdkListener listener = _Listener.get(i);
			if(listener instanceof ISdkAppListener) {
				try {
					((ISdkAppListener)listener).onAppTerminate(app);
				} catch(Exception e) {
					Log.e(LOG_TAG, "onAppTerminate error : ", e);
				}
			}
		}
	}

	/**
	 * Broadcasts are forwarded only to listeners implementing ISdkReceiveListener.
	 */
	static void onReceive(Context context, Intent intent) {
		if(_Listener.size() < 1) return;
		for(int i = 0; i < _Listener.size(); ++i) {
			ISdkListener listener = _Listener.get(i);
			if(listener instanceof ISdkReceiveListener) {
				try {
					((ISdkReceiveListener)listener).onReceive(context, intent);
				} catch(Exception e) {
					Log.e(LOG_TAG, "onReceive error : ", e);
				}
			}
		}
	}
}
