package net.mellalor.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * New intents delivered to SdkActivity.
 */
public interface ISdkActivityIntentListener extends ISdkActivityListener {
	void onActivityNewIntent(Activity activity, Intent intent);
}
