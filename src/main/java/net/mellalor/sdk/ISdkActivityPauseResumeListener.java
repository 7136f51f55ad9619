package net.mellalor.sdk;

import android.app.Activity;

/**
 * Pause and resume of SdkActivity.
 */
public interface ISdkActivityPauseResumeListener extends ISdkActivityListener {
	void onActivityPause(Activity activity);

	void onActivityResume(Activity activity);
}
