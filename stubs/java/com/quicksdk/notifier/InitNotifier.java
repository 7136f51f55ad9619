/*
 * Stand-in for the QuickSDK channel sdk (not rebuilt here): the answer to Sdk.init.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();

	void onFailed(String code, String msg);
}
