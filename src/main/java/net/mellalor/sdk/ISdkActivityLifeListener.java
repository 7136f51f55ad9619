/*
 * Declares two callbacks. The first receives the activity and its saved-state Bundle, and the
 * second receives only the activity.
 */
package net.mellalor.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Create and destroy of SdkActivity.
 */
public interface ISdkActivityLifeListener extends ISdkActivityListener {
	void onActivityCreate(Activity activity, Bundle savedInstanceState);

	void onActivityDestroy(Activity activity);
}
