package net.mellalor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.mellalor.sdk.util.MellalorPersist;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support. Robolectric keeps static fields alive from one test to the next, so a test that
 * needs the state of a new process asks for it here; the rest plays the player's and the game's
 * part.
 */
public final class Game {

	public static final String RECEIVER = "GameRoot";

	/**
	 * Clears the statics a new process starts without: proxies, listeners, receiver, persist cache,
	 * FileProvider's paths, and SdkPreferences (bound once, to the first activity's preferences).
	 */
	public static void freshProcess() throws Exception {
		if (UnityPlayer.currentActivity != null) SdkPreferences.editor().clear().commit();
		set(SDK.class, "_Proxy", new ISdkProxy[128]);
		set(SDK.class, "_ProxySize", 1);
		set(SDK.class, "_Receiver", null);
		((List<?>) get(SDK.class, "_Listener")).clear();
		((List<?>) get(SdkActivity.class, "_Listener")).clear();
		set(MellalorPersist.class, "mPersist", null);
		set(UnityPlayer.class, "currentActivity", null);
		((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
	}

	/** A new process started as the Application starts it: the modules loaded from the config. */
	public static void freshStart() throws Exception {
		freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		SDK.attachBaseContext(app, app.getBaseContext());
	}

	public static SdkActivity launch() {
		return Robolectric.buildActivity(SdkActivity.class).setup().get();
	}

	/** The player agrees to every dialog shown and grants what was asked for. */
	public static void agreeAndGrant(SdkActivity activity) {
		for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
			if (d.isShowing()) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		ShadowLooper.idleMainLooper();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null) return;
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		int[] granted = new int[request.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
	}

	/** The log lines of one tag, in order: "Unity" holds each message the game received. */
	public static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
		return out;
	}

	public static boolean received(String message) {
		return logs("Unity").contains(RECEIVER + "." + message);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object get(Class<?> c, String name) throws Exception {
		return field(c, name).get(null);
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		field(c, name).set(null, value);
	}
}
