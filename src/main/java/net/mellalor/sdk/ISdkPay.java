package net.mellalor.sdk;

import android.app.Activity;

/**
 * Payment calls of a proxy; the result reaches the game as OnSdkPay.
 */
public interface ISdkPay {
	boolean Pay(Activity activity, String arg);

	void setPayUrl(Activity activity, String arg);
}
