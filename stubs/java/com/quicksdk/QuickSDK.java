/*
 * Stand-in for the QuickSDK channel sdk (a sign-in and billing service, not rebuilt here): keeps
 * the notifiers the game side registers, through which Sdk, User, Payment and Extend answer. Every
 * call of the stand-in logs itself with its arguments under the tag "QuickSDK".
 */
package com.quicksdk;

import android.util.Log;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickSDK {

	static final String TAG = "QuickSDK";

	private static final QuickSDK INSTANCE = new QuickSDK();

	InitNotifier initNotifier;
	LoginNotifier loginNotifier;
	LogoutNotifier logoutNotifier;
	SwitchAccountNotifier switchAccountNotifier;
	PayNotifier payNotifier;
	ExitNotifier exitNotifier;

	public static QuickSDK getInstance() {
		return INSTANCE;
	}

	static void log(String call, Object... args) {
		StringBuilder sb = new StringBuilder(call).append('(');
		for (int i = 0; i < args.length; ++i) {
			if (i > 0) sb.append(", ");
			sb.append(args[i] instanceof Object[] ? java.util.Arrays.toString((Object[]) args[i]) : args[i]);
		}
		Log.i(TAG, sb.append(')').toString());
	}

	public void setInitNotifier(InitNotifier notifier) {
		log("setInitNotifier", notifier);
		initNotifier = notifier;
	}

	public void setLoginNotifier(LoginNotifier notifier) {
		log("setLoginNotifier", notifier);
		loginNotifier = notifier;
	}

	public void setLogoutNotifier(LogoutNotifier notifier) {
		log("setLogoutNotifier", notifier);
		logoutNotifier = notifier;
	}

	public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
		log("setSwitchAccountNotifier", notifier);
		switchAccountNotifier = notifier;
	}

	public void setPayNotifier(PayNotifier notifier) {
		log("setPayNotifier", notifier);
		payNotifier = notifier;
	}

	public void setExitNotifier(ExitNotifier notifier) {
		log("setExitNotifier", notifier);
		exitNotifier = notifier;
	}

	public boolean isShowExitDialog() {
		return true;
	}
}
