/*
 * Stand-in for the QuickSDK channel sdk's extra functions (not rebuilt here): channel types, a
 * device id, the extras config read from the app's meta-data, the list of supported functions,
 * switching account (107) and the real-name query (105) of the signed-in stand-in user; the other
 * calls only log their arguments.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.quicksdk.entity.UserInfo;

import org.json.JSONObject;

import java.util.UUID;

import static com.quicksdk.QuickSDK.log;

public class Extend {

	public static final int CHANNEL_TYPE = 1;
	public static final int PARENT_CHANNEL_TYPE = 0;

	/** 101 forum, 102 user centre, 103 / 104 show / hide toolbar, 105 real name, 107 switch account, 108 share. */
	private static final int[] SUPPORTED = { 101, 102, 103, 104, 105, 107, 108 };

	private static final Extend INSTANCE = new Extend();

	private final String mDeviceId = UUID.randomUUID().toString();

	public static Extend getInstance() {
		return INSTANCE;
	}

	public int getChannelType() {
		return CHANNEL_TYPE;
	}

	public int getParentChannelType() {
		return PARENT_CHANNEL_TYPE;
	}

	public String getDeviceID(Activity activity) {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null || id.isEmpty() ? mDeviceId : id;
	}

	/** The application meta-data entry of that name, or null. */
	public String getExtrasConfig(String key) {
		log("getExtrasConfig", key);
		try {
			Bundle meta = QuickSdkApplication.sApplication.getPackageManager().getApplicationInfo(
					QuickSdkApplication.sApplication.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null || meta.get(key) == null ? null : meta.get(key).toString();
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isFunctionSupported(int func) {
		for (int f : SUPPORTED) {
			if (f == func) return true;
		}
		return false;
	}

	public String callFunction(Activity activity, int func) {
		log("callFunction", activity, func);
		if (func == 107) {
			UserInfo user = User.getInstance().signInNext();
			if (QuickSDK.getInstance().switchAccountNotifier != null)
				QuickSDK.getInstance().switchAccountNotifier.onSuccess(user);
		}
		return null;
	}

	public void callFunctionWithParams(Activity activity, int func, Object... params) {
		log("callFunctionWithParams", activity, func, params);
	}

	public void callPlugin(Activity activity, int func, Object... params) {
		log("callPlugin", activity, func, params);
	}

	public void uploadNode(Activity activity, String node, String data) {
		log("uploadNode", activity, node, data);
	}

	public void callFunctionWithParamsCallBack(Activity activity, int func, BaseCallBack callBack) {
		log("callFunctionWithParamsCallBack", activity, func);
		UserInfo user = User.getInstance().current();
		if (func != 105 || user == null) {
			callBack.onFailed("unsupported or not signed in");
			return;
		}
		try {
			JSONObject info = new JSONObject();
			info.put("uid", user.getUID());
			info.put("age", Integer.parseInt(user.getAge()));
			info.put("realName", true);
			info.put("resumeGame", true);
			info.put("other", false);
			callBack.onSuccess(info);
		} catch (Exception e) {
			callBack.onFailed(e.toString());
		}
	}
}
