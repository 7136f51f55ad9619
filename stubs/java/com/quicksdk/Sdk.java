/*
 * Stand-in for the QuickSDK channel sdk (not rebuilt here): init answers through the InitNotifier,
 * the privacy prompt is a plain agree / decline dialog, exit answers through the ExitNotifier, and
 * the lifecycle calls only log.
 */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import static com.quicksdk.QuickSDK.log;

public class Sdk {

	private static final Sdk INSTANCE = new Sdk();

	public static Sdk getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity, String productCode, String productKey) {
		log("init", activity, productCode, productKey);
		if (QuickSDK.getInstance().initNotifier == null) return;
		if (productCode == null || productCode.isEmpty() || productKey == null || productKey.isEmpty())
			QuickSDK.getInstance().initNotifier.onFailed("-1", "productCode and productKey are needed");
		else
			QuickSDK.getInstance().initNotifier.onSuccess();
	}

	public void showPrivace(Activity activity, final BaseCallBack callBack) {
		log("showPrivace", activity);
		new AlertDialog.Builder(activity).setTitle("Privacy").setMessage("Agree to the privacy policy to play.")
				.setCancelable(false)
				.setPositiveButton("Agree", (dialog, which) -> callBack.onSuccess())
				.setNegativeButton("Decline", (dialog, which) -> callBack.onFailed())
				.show();
	}

	/**
	 * Exit calls ExitNotifier.onSuccess at once in this stub, unlike QuickSDK, which first shows
	 * the channel's exit dialog and answers once the player confirms.
	 */
	public void exit(Activity activity) {
		log("exit", activity);
		if (QuickSDK.getInstance().exitNotifier != null) QuickSDK.getInstance().exitNotifier.onSuccess();
	}

	public void onCreate(Activity activity) {
		log("onCreate", activity);
	}

	public void onStart(Activity activity) {
		log("onStart", activity);
	}

	public void onRestart(Activity activity) {
		log("onRestart", activity);
	}

	public void onResume(Activity activity) {
		log("onResume", activity);
	}

	public void onPause(Activity activity) {
		log("onPause", activity);
	}

	public void onStop(Activity activity) {
		log("onStop", activity);
	}

	public void onDestroy(Activity activity) {
		log("onDestroy", activity);
	}

	public void onNewIntent(Intent intent) {
		log("onNewIntent", intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("onActivityResult", activity, requestCode, resultCode, data);
	}
}
