package net.mellalor.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Saving and restoring instance state; a false return skips the activity's own handling.
 */
public interface ISdkActivityInstanceState extends ISdkActivityListener {
	boolean onActivitySaveInstanceState(Activity activity, Bundle outState);

	boolean onActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState);
}
