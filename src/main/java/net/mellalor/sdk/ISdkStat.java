package net.mellalor.sdk;

import android.app.Activity;

/**
 * Statistics events of a proxy.
 */
public interface ISdkStat {
	void StatEvent(Activity activity, String arg);
}
