/*
 * Stand-in for the QuickSDK channel sdk (not rebuilt here): the answer to Payment.pay.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

	void onFailed(String cpOrderID, String msg, String trace);

	void onCancel(String cpOrderID);
}
