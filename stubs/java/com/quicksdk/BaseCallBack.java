/*
 * Stand-in for the QuickSDK channel sdk (not rebuilt here): the callback of its calls that answer
 * once.
 */
package com.quicksdk;

public interface BaseCallBack {
	void onSuccess(Object... objects);

	void onFailed(Object... objects);
}
