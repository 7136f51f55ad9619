package net.mellalor.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity results of SdkActivity, for every request code.
 */
public interface ISdkActivityResultListener extends ISdkActivityListener {
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
