/*
 * Stand-in for the QuickSDK channel sdk's splash screen (not rebuilt here): a plain view in the
 * subclass's background colour, then onSplashStop() after a short delay on the main looper.
 */
package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class QuickSdkSplashActivity extends Activity {

	private static final long SPLASH_MILLIS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundColor(getBackgroundColor());
		setContentView(view);
		QuickSDK.log("splash", this);
		new Handler(Looper.getMainLooper()).postDelayed(this::onSplashStop, SPLASH_MILLIS);
	}

	public abstract void onSplashStop();

	public abstract int getBackgroundColor();
}
