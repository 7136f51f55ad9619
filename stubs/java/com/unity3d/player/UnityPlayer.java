/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt here): a plain solid view in
 * place of the render surface, and UnitySendMessage logging each message the game would receive
 * as "gameObject.method(arg)" under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {

	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setBackgroundColor(Color.DKGRAY);
	}

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
	}
}
