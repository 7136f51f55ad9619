package net.mellalor.sdk;

import android.app.Activity;

/**
 * Sharing calls of a proxy.
 */
public interface ISdkShare {
	void Share(Activity activity, String arg);

	void Invite(Activity activity, String arg);
}
