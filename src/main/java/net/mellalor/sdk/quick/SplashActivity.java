/*
 * Splash screen built on the QuickSDK base that opens SdkActivity and then finishes itself when
 * the splash ends, over a white background.
 */
package net.mellalor.sdk.quick;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

import net.mellalor.sdk.SdkActivity;

/**
 * 启动界面
 */
public class SplashActivity extends QuickSdkSplashActivity {

	@Override
	public void onSplashStop() {
		startActivity(new Intent(this, SdkActivity.class));
		finish();
	}

	/**
	 * 修改背景色
	 */
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}
}
