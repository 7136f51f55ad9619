package net.mellalor.sdk;

import android.app.Activity;

/**
 * Start, restart and stop of SdkActivity.
 */
public interface ISdkActivityStartStopListener extends ISdkActivityListener {
	void onActivityStart(Activity activity);

	void onActivityRestart(Activity activity);

	void onActivityStop(Activity activity);
}
