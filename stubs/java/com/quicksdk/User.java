/*
 * Stand-in for the QuickSDK channel sdk's account service (sign-in is not rebuilt here): login
 * signs in a stand-in user, logout signs it out, a switch signs in the next stand-in user, and the
 * game's role is kept and logged.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

import static com.quicksdk.QuickSDK.log;

public class User {

	private static final User INSTANCE = new User();

	private int mUserCount = 0;
	private UserInfo mUser;
	private GameRoleInfo mRole;

	public static User getInstance() {
		return INSTANCE;
	}

	UserInfo current() {
		return mUser;
	}

	UserInfo signInNext() {
		++mUserCount;
		mUser = new UserInfo("qk" + mUserCount, "player" + mUserCount, UUID.randomUUID().toString(), "18");
		return mUser;
	}

	public void login(Activity activity) {
		log("login", activity);
		UserInfo user = mUser != null ? mUser : signInNext();
		if (QuickSDK.getInstance().loginNotifier != null) QuickSDK.getInstance().loginNotifier.onSuccess(user);
	}

	public void logout(Activity activity) {
		log("logout", activity);
		mUser = null;
		if (QuickSDK.getInstance().logoutNotifier != null) QuickSDK.getInstance().logoutNotifier.onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean created) {
		log("setGameRoleInfo", activity, role, created);
		mRole = role;
	}
}
