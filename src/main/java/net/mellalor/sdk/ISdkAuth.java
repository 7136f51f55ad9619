package net.mellalor.sdk;

import android.app.Activity;

/**
 * Account calls of a proxy; answers reach the game as messages.
 */
public interface ISdkAuth {
	String GetChannel(Activity activity, String arg);

	boolean Login(Activity activity, String arg);

	boolean Logout(Activity activity, String arg);

	boolean ShowAccountCenter(Activity activity, String arg);

	boolean ShowExitView(Activity activity, String arg);
}
