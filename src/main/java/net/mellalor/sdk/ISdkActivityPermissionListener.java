package net.mellalor.sdk;

import android.app.Activity;

/**
 * Permission results of SdkActivity, for every request code.
 */
public interface ISdkActivityPermissionListener extends ISdkActivityListener {
	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
