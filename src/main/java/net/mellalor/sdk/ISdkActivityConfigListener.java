/*
 * Declares one callback that receives the activity and its new Configuration. Being an
 * ISdkActivityListener lets it be dispatched alongside the other activity listeners.
 */
package net.mellalor.sdk;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Configuration changes SdkActivity handles itself.
 */
public interface ISdkActivityConfigListener extends ISdkActivityListener {
	void onActivityConfigurationChanged(Activity activity, Configuration newConfig);
}
