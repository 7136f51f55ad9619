/*
 * Billing stand-in for the QuickSDK channel sdk (billing is not rebuilt here): it answers unpaid
 * through the PayNotifier; only a test's own call to setPays(true) makes it answer paid.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import static com.quicksdk.QuickSDK.log;

public class Payment {

	private static final Payment INSTANCE = new Payment();

	private boolean mPays = false;

	public static Payment getInstance() {
		return INSTANCE;
	}

	public void setPays(boolean pays) {
		mPays = pays;
	}

	public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
		log("pay", activity, order, role);
		if (QuickSDK.getInstance().payNotifier == null) return;
		if (mPays)
			QuickSDK.getInstance().payNotifier.onSuccess("sdk" + System.nanoTime(), order.getCpOrderID(), order.getExtrasParams());
		else
			QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", "billing stand-in");
	}
}
