package net.mellalor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import net.mellalor.sdk.quick.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the app as Android starts it (the manifest's Application, then the launcher
 * splash, which hands on to SdkActivity), the player's part, then the game scripts' part. Prints
 * the app's log, in which the tag "Unity" holds each message the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		SdkActivity game = Robolectric.buildActivity(SdkActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

		// The player closes the first tip, agrees to the privacy dialog and grants the permissions.
		Game.agreeAndGrant(game);

		// The game scripts.
		SDK.Init(Game.RECEIVER, "");
		String all = SDK.GetAllSdk();
		int quick = SDK.getSdkId("Quick2");
		SDK.Login(quick, "");
		SDK.Pay(quick, "{\"ssn\":\"s1\",\"psn\":\"p1\",\"oid\":\"order-1\",\"qty\":1,\"price\":6,\"pid\":\"gem6\","
				+ "\"ext\":\"x\",\"inf\":{\"pnm\":\"60 gems\",\"snm\":\"Server 1\",\"nick\":\"Hero\",\"lv\":\"3\"}}");

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.startsWith(SDK.LOG_TAG) || item.tag.equals("QuickSDK") || item.tag.equals("Unity"))
				System.out.println(item.tag + ": " + item.msg);
		}
		System.out.println("GetAllSdk: " + all);
		assertTrue(Game.received("OnSdkInit(0)"));
	}
}
