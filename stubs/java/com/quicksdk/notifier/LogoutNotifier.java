/*
 * Stand-in for the QuickSDK channel sdk (not rebuilt here): the answer to User.logout.
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String msg, String trace);
}
