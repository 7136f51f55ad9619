package net.mellalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands the broadcasts sent to it to the proxies' ISdkReceiveListeners through SDK.onReceive.
 */
public class SdkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(SDK.LOG_TAG, "Receiver is Receive! " + intent);
		SDK.onReceive(context, intent);
	}
}
