/*
 * Application hooks that forward attach, create and terminate to SDK around the
 * QuickSdkApplication base class.
 */
package net.mellalor.sdk;

import android.content.Context;
import android.util.Log;

import com.quicksdk.QuickSdkApplication;

public class QuickSdkApp extends QuickSdkApplication {

	@Override
	protected void attachBaseContext(Context base) {
		Log.i(SDK.LOG_TAG, "Application is attachBaseContext!");
		super.attachBaseContext(base);
		// Runs after super, so the base context is already attached.
		SDK.attachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		Log.i(SDK.LOG_TAG, "Application is Create!");
		// SDK.onAppCreate runs before the base onCreate.
		SDK.onAppCreate(this);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		Log.i(SDK.LOG_TAG, "Application is Terminate!");
		super.onTerminate();
		SDK.onAppTerminate(this);
	}

}
