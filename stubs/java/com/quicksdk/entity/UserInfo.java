/*
 * Stand-in for the QuickSDK channel sdk's signed-in user (not rebuilt here).
 */
package com.quicksdk.entity;

public class UserInfo extends Info {

	public UserInfo(String uid, String userName, String token, String age) {
		put("uid", uid);
		put("userName", userName);
		put("token", token);
		put("age", age);
	}

	public String getUID() {
		return fields.get("uid");
	}

	public String getUserName() {
		return fields.get("userName");
	}

	public String getToken() {
		return fields.get("token");
	}

	public String getAge() {
		return fields.get("age");
	}
}
