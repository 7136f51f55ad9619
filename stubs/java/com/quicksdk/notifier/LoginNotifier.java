/*
 * Stand-in for the QuickSDK channel sdk (not rebuilt here): the answer to User.login.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);

	void onFailed(String msg, String trace);

	void onCancel();
}
