/*
 * Stand-in for the QuickSDK channel sdk's Application (not rebuilt here): keeps the application
 * for the stand-in's own lookups.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {

	static Application sApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		QuickSDK.log("QuickSdkApplication.onCreate");
	}
}
