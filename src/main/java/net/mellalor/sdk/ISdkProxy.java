package net.mellalor.sdk;

import android.app.Activity;

import net.mellalor.util.JsonTable;

/**
 * A channel sdk wrapped for the game; SDK registers one per enabled entry of the config.
 */
public interface ISdkProxy {
	String sdkName();

	int sdkId();

	/** 0: not started, 1: initialising, 2: ready, 3: error. */
	int initStatus();

	int checkInit(Activity activity);

	JsonTable getConfig();

	void setConfig(JsonTable config);

	/** The app-level listener SDK adds when the proxy is registered, or null. */
	ISdkListener getSdkListener();

	/** The activity listener SdkActivity adds when the proxy is registered, or null. */
	ISdkActivityListener getActivityListener();

	String Invoke(Activity activity, String func, String arg);

	void Dispose(Activity activity);
}
