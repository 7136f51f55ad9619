package net.mellalor.sdk;

import android.app.Activity;

/**
 * Window focus changes of SdkActivity.
 */
public interface ISdkActivityWindowChangeListener extends ISdkActivityListener {
	void onActivityWindowFocusChanged(Activity activity, boolean hasFocus);
}
