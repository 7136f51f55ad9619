/*
 * Abstract base for SDK adapters that lets callers reach subclass methods by name and reports
 * results back to the game as JSON. Invoke resolves a public method taking (Activity, String) by
 * reflection and caches it in a concurrent map. An annotated method called off the main thread is
 * posted to the activity's UI thread; non-void ones are awaited for up to 5 seconds. The
 * sendToGame and sendComFunc variants tag each payload with sdkNm and sdkId before handing it to
 * SDK. The ensureArg helpers check string arguments before a subclass parses them.
 */
package net.mellalor.sdk;

import android.app.Activity;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import net.mellalor.util.JsonNode;
import net.mellalor.util.JsonTable;

/**
 * SDK 接口的抽象实现类.
 */
public abstract class SdkProxy implements ISdkProxy {

	/**
	 * Appended by addSuffixToPayExt; a null or empty extension becomes just this suffix.
	 */
	private static final String CLIENT_SUFFIX = "[ADR]";

	private String mSdkName = null;
	/**
	 * -1 is what SDK.getSdkId receives as the previous id until a call stores a result; Dispose
	 * resets it.
	 */
	private int mSdkId = -1;

	protected JsonTable mConfig;
	protected volatile int mInitStatus = 0;

	protected final String mLogTag;
	/**
	 * Runtime class of the concrete subclass, so getMethod in Invoke finds public methods declared
	 * there.
	 */
	protected final Class mClass;

	public String getLogTag() {
		return mLogTag;
	}

	public SdkProxy() {
		mLogTag = SDK.LOG_TAG + "-" + getClass().getSimpleName();
		mClass = getClass();
	}

	@Override
	public String sdkName() {
		// The name is fetched from SDK only while the cached value is still null.
		if (mSdkName == null) {
			mSdkName = SDK.getSdkName(this);
		}
		return mSdkName;
	}

	@Override
	public int sdkId() {
		// The previous id is passed in and the returned value is stored on every call.
		return mSdkId = SDK.getSdkId(this, mSdkId);
	}

	@Override
	public int initStatus() {
		return mInitStatus;
	}

	@Override
	public JsonTable getConfig() {
		return mConfig;
	}

	@Override
	public void setConfig(JsonTable config) {
		mConfig = config;
	}

	@Override
	public ISdkListener getSdkListener() {
		return null;
	}

	@Override
	public ISdkActivityListener getActivityListener() {
		return null;
	}

	/**
	 * Parameter types that every method reached through Invoke must declare.
	 */
	protected final static Class[] mArgClass = new Class[] { Activity.class, String.class };
	/**
	 * A name is cached only after a successful lookup, so a missing name is looked up again on
	 * every call.
	 */
	private final ConcurrentHashMap<String, Method> mMethods = new ConcurrentHashMap<String, Method>(8);

	@Override
	public String Invoke(Activity act, String func, String arg) {
		try {
			Method method = mMethods.get(func);
			if (method == null) {
				// A missing name throws NoSuchMethodException, which is caught below and makes
				// Invoke return null.
				method = mClass.getMethod(func, mArgClass);
				if (method == null) {
					Log.w(getLogTag(), "invoke func " + func + "(activity, string) not found");
					return null;
				}
				mMethods.put(func, method);
			}
			Object ret = null;
			// A method is posted to the UI thread only when both conditions hold; otherwise it
			// runs directly on the calling thread.
			if (!SDK.inMainThread() && method.isAnnotationPresent(RunOnUiThread.class)) {
				if (void.class.equals(method.getReturnType())) {
					// Posted without waiting, so ret stays null and Invoke returns an empty
					// string.
					act.runOnUiThread(new RunMethod(method, act, arg));
				} else {
					RunMethodReturn rr = new RunMethodReturn(method, act, arg);
					// wait up to 5 seconds for the UI thread to deliver the result
					long toTm = System.currentTimeMillis() + 5000L;
					act.runOnUiThread(rr);
					// A non-null ret marks completion because RunMethodReturn stores "" for null
					// results. If the method throws, ret stays null until the 5-second deadline,
					// and Invoke then returns "".
					while (rr.ret == null) {
						if (toTm <= System.currentTimeMillis()) {
							Log.w(getLogTag(), "invoke func " + func + " time out");
							break;
						}
					}
					ret = rr.ret;
				}
			} else {
				ret = method.invoke(this, new Object[] { act, arg });
			}
			// A null from Invoke therefore means only that lookup or invocation failed.
			return ret == null ? "" : ret.toString();
		} catch (NoSuchMethodException e) {
			Log.w(getLogTag(), "invoke func " + func + " not found");
		} catch (Exception e) {
			Log.e(getLogTag(), "invoke func " + func + " err:", e);
		}
		return null;
	}

	private class RunMethod implements Runnable {
		public final Method method;
		public final Activity activity;
		public final String args;

		public RunMethod(Method method, Activity activity, String args) {
			this.method = method;
			this.activity = activity;
			this.args = args;
		}

		@Override
		public void run() {
			try {
				method.invoke(SdkProxy.this, activity, args);
			} catch (Exception e) {
				Log.e(mLogTag, "invoke func " + method.getName() + " err:", e);
			}
		}
	}

	/**
	 * The caller polls the volatile ret field to learn when run has finished.
	 */
	private class RunMethodReturn implements Runnable {
		public final Method method;
		public final Activity activity;
		public final String args;
		public volatile Object ret;

		public RunMethodReturn(Method method, Activity activity, String args) {
			this.method = method;
			this.activity = activity;
			this.args = args;
		}

		@Override
		public void run() {
			try {
				synchronized (this) {
					ret = method.invoke(SdkProxy.this, activity, args);
					// Turning null into "" lets the waiting loop in Invoke tell completion apart
					// from still running.
					if (ret == null) {
						ret = "";
					}
				}
			} catch (Exception e) {
				Log.e(mLogTag, "invoke func " + method.getName() + " err:", e);
			}
		}
	}

	@Override
	public void Dispose(Activity act) {
		// Only the id is reset; the cached name and the config stay as they are.
		mSdkId = -1;
	}

	protected boolean ensureArg(String arg) {
		if (arg == null || arg.isEmpty()) {
			Log.e(getLogTag(), "arg can not be null or empty ");
			return false;
		}
		return true;
	}

	/**
	 * Returns null when table.arraySize() is below size; e.g. an arraySize of 2 with size 3 yields
	 * null.
	 */
	protected JsonTable ensureArg(String arg, int size) {
		if (arg == null || arg.isEmpty()) {
			Log.e(getLogTag(), "arg can not be null or empty ");
			return null;
		}
		JsonTable table = new JsonTable(arg);
		if (table.arraySize() < size) {
			Log.e(getLogTag(), "arg count can not less than " + size);
			return null;
		}
		return table;
	}

	protected boolean isMultiArg(String arg) {
		// Looks only at the first character.
		return '[' == arg.charAt(0) || '{' == arg.charAt(0);
	}

	public void sendToGame(String arg) {
		JsonTable table = new JsonTable(0, 2);
		table.set("sdkNm", sdkName());
		table.set("sdkId", sdkId());
		SDK.sendToGame(arg, table.toJson());
	}

	public <T> void sendToGame(String arg, T ret) {
		JsonTable table = new JsonTable(0, 3);
		table.set("sdkNm", sdkName());
		table.set("sdkId", sdkId());
		table.set("ret", ret);
		SDK.sendToGame(arg, table.toJson());
	}

	/**
	 * The caller's table is changed in place and gains the sdkNm and sdkId keys.
	 */
	public void sendToGame(String arg, JsonTable info) {
		if (info == null) {
			info = new JsonTable(0, 2);
		}
		info.set("sdkNm", sdkName());
		info.set("sdkId", sdkId());
		SDK.sendToGame(arg, info.toJson());
	}

	/**
	 * Unlike sendToGame, the function name goes inside the payload and the single-argument
	 * SDK.sendToGame is used.
	 */
	public void sendComFunc(String func) {
		JsonTable table = new JsonTable(0, 3);
		table.set("sdkNm", sdkName());
		table.set("sdkId", sdkId());
		table.set("func", func);
		SDK.sendToGame(table.toJson());
	}

	public <T> void sendComFunc(String func, T ret) {
		JsonTable table = new JsonTable(0, 4);
		table.set("sdkNm", sdkName());
		table.set("sdkId", sdkId());
		table.set("func", func);
		table.set("ret", ret);
		SDK.sendToGame(table.toJson());
	}

	/**
	 * The code is stored under "ret" and inf under "inf".
	 */
	public <T> void sendComFunc(String func, int code, T inf) {
		JsonTable table = new JsonTable(0, 4);
		table.set("sdkNm", sdkName());
		table.set("sdkId", sdkId());
		table.set("func", func);
		table.set("ret", code);
		table.set("inf", inf);
		SDK.sendToGame(table.toJson());
	}

	public static String addSuffixToPayExt(String payExt) {
		// For example, "abc" becomes "abc[ADR]".
		return payExt == null || payExt.isEmpty() ? CLIENT_SUFFIX : payExt + CLIENT_SUFFIX;
	}

	public static String addSuffixToPayExt(JsonNode payExt) {
		// A JsonTable is serialised to JSON text; any other node contributes value().
		return payExt == null ? CLIENT_SUFFIX : addSuffixToPayExt(payExt instanceof JsonTable ? ((JsonTable) payExt).toJson() : payExt.value());
	}

	/**
	 * RUNTIME retention is needed for isAnnotationPresent in Invoke to see it.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD})
	protected @interface RunOnUiThread {
	}
}
