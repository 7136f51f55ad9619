/*
 * Drives the launcher splash and SdkActivity under Robolectric and checks what reaches the game
 * side. It covers the splash hand-off, module loading, the first tip shown once and its language
 * fallback, and the forwarding of lifecycle, result, intent, permission and memory calls. It also
 * covers typed storage in SdkPreferences. Every test begins with Game.freshStart in the @Before
 * method, and the assertions read the app log back through Game.logs and Game.received.
 */
package net.mellalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.mellalor.sdk.quick.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {

	@Before
	public void start() throws Exception {
		Game.freshStart();
	}

	/** The titles of the dialogs shown, but the privacy prompt's. */
	private static List<String> tips() {
		// Lists the title of each AlertDialog shown so far in the test, skipping the one titled
		// Privacy. A tip shown twice would appear twice, which is how the once-only check can
		// fail.
		List<String> titles = new ArrayList<>();
		for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
			// ShadowAlertDialog.getShownDialogs yields plain Dialogs, so each one is cast to reach
			// its title.
			String title = shadowOf((android.app.AlertDialog) d).getTitle().toString();
			if (!title.equals("Privacy")) titles.add(title);
		}
		return titles;
	}

	@Test
	public void theWhiteSplashHandsOnToSdkActivity() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View content = splash.findViewById(android.R.id.content);
		// The cast to ColorDrawable fails if the first child's background is any other kind of
		// drawable, so this checks for a plain white fill.
		assertEquals(Color.WHITE, ((ColorDrawable) ((android.view.ViewGroup) content).getChildAt(0).getBackground()).getColor());
		// Nothing has started yet; only after the main looper idles two seconds does the hand-off
		// to SdkActivity appear.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SdkActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void sdkActivityLoadsTheModulesWhenNoneAreLoaded() throws Exception {
		// A fresh process makes noAnySdk true, so a positive id for Quick2 after launch shows that
		// the activity itself loaded the modules.
		Game.freshProcess();
		assertTrue(SDK.noAnySdk());
		Game.launch();
		assertTrue(SDK.getSdkId("Quick2") > 0);
	}

	@Test
	public void theFirstTipIsShownOnceInTheDevicesLanguage() {
		// The second launch in the same test must not add a dialog, so the list stays at the
		// single Chinese title.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		Game.launch();
		assertEquals(Arrays.asList("欢迎"), tips());
		Game.launch();
		assertEquals(Arrays.asList("欢迎"), tips());
	}

	@Test
	public void aLanguageWithoutAnEntryFallsBackToTheTopLevel() {
		RuntimeEnvironment.setQualifiers("fr-rFR");
		Game.launch();
		assertEquals(Arrays.asList("Welcome"), tips());
	}

	@Test
	public void lifecycleResultsIntentsAndPermissionsReachQuickSdk() {
		ActivityController<SdkActivity> controller = Robolectric.buildActivity(SdkActivity.class).setup();
		SdkActivity activity = controller.get();
		Game.agreeAndGrant(activity);
		activity.startActivityForResult(new Intent("pick"), 5);
		shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent("data"));
		// Delivers a new intent, then the full pause, stop, restart, start, resume, pause, stop
		// and destroy order. Each call name must then appear in the joined log, and onNewIntent is
		// matched with its action so the intent itself is known to pass through.
		controller.newIntent(new Intent("again")).pause().stop().restart().start().resume().pause().stop().destroy();
		List<String> calls = Game.logs("QuickSDK");
		String all = String.join("\n", calls);
		for (String call : new String[] { "onCreate(", "onStart(", "onResume(", "onPause(", "onStop(", "onRestart(",
				"onDestroy(", "onActivityResult(", "onNewIntent(Intent { act=again", "init(" }) {
			assertTrue(call, all.contains(call));
		}
	}

	@Test
	public void memoryWarningsReachTheGame() {
		SdkActivity activity = Game.launch();
		SDK.Init(Game.RECEIVER, "");
		activity.onLowMemory();
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		// onLowMemory arrives as 100, while TRIM_MEMORY_RUNNING_CRITICAL arrives as its own level,
		// 15.
		assertTrue(Game.received("OnMemoryWarning(100)"));
		assertTrue(Game.received("OnMemoryWarning(15)"));
	}

	@Test
	public void permissionResultsReachTheGameAsGrantedDeniedOrNeverAsked() {
		SdkActivity activity = Game.launch();
		SDK.Init(Game.RECEIVER, "");
		// A rationale for READ_PHONE_STATE makes its denial report 0. GET_TASKS, denied without a
		// rationale, reports -1, and the granted INTERNET reports 1.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
		activity.onRequestPermissionsResult(SdkActivity.REQUEST_CODE_PERMISSION,
				new String[] { Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_TASKS },
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		// The last message under the Unity tag is the one sent for this result.
		String sent = Game.logs("Unity").get(Game.logs("Unity").size() - 1);
		assertTrue(sent, sent.startsWith(Game.RECEIVER + ".OnSdkPermissionRequest({"));
		assertTrue(sent, sent.contains("\"android.permission.INTERNET\":1"));
		assertTrue(sent, sent.contains("\"android.permission.READ_PHONE_STATE\":0"));
		assertTrue(sent, sent.contains("\"android.permission.GET_TASKS\":-1"));
	}

	@Test
	public void preferencesKeepEachType() {
		Game.launch();
		SdkPreferences.set("s", "text");
		SdkPreferences.set("i", 7);
		SdkPreferences.set("b", true);
		SdkPreferences.set("f", 1.5f);
		// 1L << 40 lies outside the int range, so this checks that a long is stored without
		// truncation.
		SdkPreferences.set("l", 1L << 40);
		assertEquals("text", SdkPreferences.getString("s"));
		assertEquals(7, SdkPreferences.getInt("i"));
		assertTrue(SdkPreferences.getBool("b"));
		assertEquals(1.5f, SdkPreferences.getFloat("f"), 0f);
		assertEquals(1L << 40, SdkPreferences.getLong("l"));
		// Reading an int from a key that holds a string gives 0 rather than throwing. A missing
		// key gives "" as a string and false as a bool.
		assertEquals(0, SdkPreferences.getInt("s"));
		assertEquals("", SdkPreferences.getString("missing"));
		assertFalse(SdkPreferences.getBool("missing"));
	}
}
