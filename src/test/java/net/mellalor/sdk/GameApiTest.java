/*
 * Robolectric tests of the static SDK API the game calls, run against the Quick2 proxy. Each test
 * calls freshStart, looks up Quick2's id and launches SdkActivity. Most tests then call init(),
 * which agrees to the privacy dialog and grants the permission request before Quick2 calls
 * QuickSDK's init. Calls that reach QuickSDK are read back from the "QuickSDK" log tag. Answers to
 * the game are read from the "Unity" tag as lines of the form GameRoot.Name(json).
 */
package net.mellalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quicksdk.Payment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.mellalor.util.JsonTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameApiTest {

	/**
	 * This pay request is mapped onto the fields payBuildsTheOrder checks. For example, oid
	 * becomes cpOrderID=order-1, qty becomes count=2, price becomes amount=6.0 and inf.pnm becomes
	 * goodsName. ext, ssn and psn go into extrasParams JSON, which is followed by "[ADR]".
	 */
	private static final String PAY = "{\"ssn\":\"s1\",\"psn\":\"p1\",\"oid\":\"order-1\",\"qty\":2,\"price\":6,\"pid\":\"gem6\",\"ext\":\"x\","
			+ "\"inf\":{\"pnm\":\"60 gems\",\"desc\":\"gems\",\"snm\":\"Server 1\",\"nick\":\"Hero\",\"lv\":\"3\",\"vip\":\"1\","
			+ "\"gold\":\"9\",\"gnm\":\"Guild\",\"regTm\":\"1700000000\"}}";

	private SdkActivity activity;
	/**
	 * The id is looked up after freshStart because each fresh registration assigns ids anew.
	 */
	private int quick;

	@Before
	public void start() throws Exception {
		Game.freshStart();
		quick = SDK.getSdkId("Quick2");
		activity = Game.launch();
	}

	/** The game's view of one answer: the JSON of the last message of that name. */
	private static JsonTable answer(String message) {
		// The loop keeps the last matching line, and the "Name(" prefix and trailing ")" are cut
		// off. For example, GameRoot.OnSdkPay({"ret":0}) gives {"ret":0}. Including "(" in the
		// prefix stops OnSdkLogin from matching a longer name.
		String json = null;
		for (String line : Game.logs("Unity")) {
			if (line.startsWith(Game.RECEIVER + "." + message + "(")) json = line.substring(line.indexOf('(') + 1, line.length() - 1);
		}
		assertTrue(message + " not received", json != null);
		return new JsonTable(json);
	}

	private static String lastCall(String name) {
		List<String> calls = Game.logs("QuickSDK");
		// The scan runs backwards so the most recent call wins. It returns null when the call
		// never happened, which tests use to assert that it was not made.
		for (int i = calls.size() - 1; i >= 0; --i) if (calls.get(i).startsWith(name + "(")) return calls.get(i);
		return null;
	}

	/** Invokes func with arg and checks how the last QuickSDK call of that name ends. */
	private void calls(String func, String arg, String call, String end) {
		SDK.Invoke(quick, func, arg);
		// The call line is the failure message, and a missing call fails with a
		// NullPointerException rather than an assertion.
		assertTrue(lastCall(call), lastCall(call).endsWith(end));
	}

	private void init() {
		// The empty second argument passes no extra config to Init.
		SDK.Init(Game.RECEIVER, "");
		Game.agreeAndGrant(activity);
	}

	@Test
	public void initShowsPrivacyThenAsksPermissionsThenAnswersZero() {
		SDK.Init(Game.RECEIVER, "");
		// Init has not answered yet because it waits for the privacy dialog.
		assertFalse(Game.received("OnSdkInit(0)"));
		assertTrue(lastCall("showPrivace") != null);
		// QuickSDK's init must not run before the player agrees.
		assertNull(lastCall("init"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
		Game.agreeAndGrant(activity);
		// init receives both the productCode and the productKey from the asset.
		assertTrue(lastCall("init").endsWith("demo-product-code, demo-product-key)"));
		assertTrue(Game.received("OnSdkInit(0)"));
	}

	@Test
	public void initFailsForAnEmptyReceiverOrAConfigWithoutProductCode() throws Exception {
		init();
		SDK.Init("", "");
		// An empty receiver name answers 1.
		assertTrue(Game.received("OnSdkInit(1)"));
		Game.freshStart();
		quick = SDK.getSdkId("Quick2");
		// The config without a productCode is accepted (the answer is ""), so the failure only
		// shows later at Init.
		assertEquals("", SDK.SdkConfig(quick, "{\"enable\":true,\"productKey\":\"k\"}"));
		// A relaunch is needed because freshProcess clears UnityPlayer.currentActivity.
		Game.launch();
		SDK.Init(Game.RECEIVER, "");
		// Per ISdkProxy, 3 means error.
		assertEquals(3, SDK.getSdk(quick).initStatus());
		assertTrue(Game.received("OnSdkInit(1)"));
	}

	@Test
	public void decliningPrivacyClosesTheGame() {
		SDK.Init(Game.RECEIVER, "");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The negative button finishes the activity, and init is never reached.
		assertTrue(activity.isFinishing());
		assertNull(lastCall("init"));
	}

	@Test
	public void sdkListIdsConfigAndChannel() {
		// GetAllSdk is a JSON array, and row 0 is Quick2 with its id, name, cfg and capability
		// flags.
		JsonTable row = new JsonTable(SDK.GetAllSdk()).getTable(0);
		assertEquals(quick, row.getInt("id"));
		assertEquals("Quick2", row.getString("name"));
		assertEquals("demo-product-code", row.getTable("cfg").getString("productCode"));
		for (String has : new String[] { "hasAuth", "hasShare", "hasPay", "hasStat" }) assertTrue(has, row.getBool(has));
		// Lookup accepts the short name, a leading dot, the full class name and a lowercase name,
		// and each resolves to the same id.
		for (String name : new String[] { "Quick2", ".Quick2", "net.mellalor.sdk.Quick2", "quick2" }) assertEquals(name, quick, SDK.getSdkId(name));
		assertEquals(0, SDK.getSdkId("Unknown"));
		assertTrue(SDK.SdkConfig(quick, null).contains("\"goodsName\":\"元宝\""));
		// Passing JSON replaces the config and returns "". Passing null, as on the next line,
		// reads the config back.
		assertEquals("", SDK.SdkConfig(quick, "{\"enable\":true,\"productCode\":\"c2\"}"));
		assertEquals("c2", new JsonTable(SDK.SdkConfig(quick, null)).getString("productCode"));
		// Id 0 has no proxy, so the answer is null.
		assertNull(SDK.SdkConfig(0, null));
		assertEquals("1", SDK.GetChannel(quick, ""));
	}

	@Test
	public void loginLogoutAndSwitchAccount() {
		init();
		assertTrue(SDK.Login(quick, ""));
		JsonTable login = answer("OnSdkLogin");
		assertEquals(0, login.getInt("ret"));
		assertEquals(1, login.getInt("cid"));
		for (String key : new String[] { "uuid", "age", "nick", "token" }) assertFalse(key, login.getString(key).isEmpty());
		assertTrue(SDK.Logout(quick, ""));
		assertEquals(0, answer("OnSdkLogout").getInt("ret"));
		// switchAccount answers "true" as text and then sends OnSdkRelogin with a new uuid.
		assertEquals("true", SDK.Invoke(quick, "switchAccount", ""));
		JsonTable relogin = answer("OnSdkRelogin");
		assertEquals(0, relogin.getInt("ret"));
		assertNotEquals(login.getString("uuid"), relogin.getString("uuid"));
	}

	@Test
	public void payBuildsTheOrderAndRoleAndAnswersUnpaidUnlessTheTestPays() {
		init();
		assertTrue(SDK.Pay(quick, PAY));
		String pay = lastCall("pay");
		for (String part : new String[] { "cpOrderID=order-1", "count=2", "amount=6.0", "goodsID=gem6", "goodsName=60 gems",
				"goodsDesc=gems", "extrasParams={", "\"ext\":\"x\"", "\"ssn\":\"s1\"", "\"psn\":\"p1\"", "}[ADR]",
				"serverID=s1", "roleID=p1", "serverName=Server 1", "roleName=Hero", "level=3", "vipLevel=1", "balance=9",
				"partyName=Guild", "createTime=1700000000" }) {
			assertTrue(part + " in " + pay, pay.contains(part));
		}
		// The default payment answers 255, meaning unpaid.
		assertEquals(255, answer("OnSdkPay").getInt("ret"));
		// setPays changes a shared Payment instance, so the finally block restores it for later
		// tests.
		Payment.getInstance().setPays(true);
		try {
			SDK.Pay(quick, PAY);
			assertEquals(0, answer("OnSdkPay").getInt("ret"));
		} finally {
			Payment.getInstance().setPays(false);
		}
	}

	@Test
	public void payFallsBackForMissingFieldsAndRefusesWithoutInf() {
		init();
		assertTrue(SDK.Pay(quick, "{\"qty\":0,\"price\":6,\"inf\":{}}"));
		String pay = lastCall("pay");
		// The fallbacks are as follows. A missing oid gives a numeric cpOrderID, qty 0 becomes
		// count 1, and empty extras leave only "[ADR]". goodsName falls back to the config's
		// goodsName.
		assertTrue(pay, pay.matches(".*cpOrderID=\\d+, count=1,.*extrasParams=\\[ADR\\], goodsName=元宝,.*"));
		int calls = Game.logs("QuickSDK").size();
		assertFalse(SDK.Pay(quick, "{\"oid\":\"o\",\"price\":6}"));
		assertFalse(SDK.Pay(quick, ""));
		// A missing inf and an empty arg both answer false without making any QuickSDK call, so
		// the log size is unchanged.
		assertEquals(calls, Game.logs("QuickSDK").size());
	}

	@Test
	public void accountCenterAndExit() {
		init();
		assertTrue(SDK.ShowAccountCenter(quick, ""));
		// The account center maps to callFunction 102.
		assertTrue(lastCall("callFunction").endsWith(", 102)"));
		assertTrue(SDK.ShowExitView(quick, ""));
		assertEquals(0, answer("OnSdkExit").getInt("ret"));
	}

	@Test
	public void shareAndInviteGoThroughTheShareFunction() {
		init();
		SDK.Share(quick, "{\"title\":\"Come\",\"content\":\"Play\",\"url\":\"https://example.org\"}");
		// Share and Invite both call function 108 with a ShareInfo.
		assertTrue(lastCall("callFunctionWithParams").contains(", 108, [ShareInfo{title=Come, content=Play"));
		SDK.Invite(quick, "{\"title\":\"Join\"}");
		assertTrue(lastCall("callFunctionWithParams").contains(", 108, [ShareInfo{title=Join"));
		assertEquals("", SDK.Invoke(quick, "share", "{\"title\":\"Again\"}"));
		assertTrue(lastCall("callFunctionWithParams").contains("[ShareInfo{title=Again"));
	}

	@Test
	public void realNameAndStatEvents() {
		init();
		SDK.Login(quick, "");
		assertEquals("", SDK.Invoke(quick, "realName", ""));
		JsonTable verified = answer("OnSdkVerified");
		// The verified answer carries the uuid of the current login.
		assertEquals(answer("OnSdkLogin").getString("uuid"), verified.getString("uuid"));
		assertEquals(18, verified.getInt("age"));
		assertTrue(verified.getBool("realName"));
		SDK.Invoke(quick, "StatEvent", "{\"eid\":3,\"ssn\":\"s1\",\"psn\":\"p1\",\"nick\":\"Hero\"}");
		String role = lastCall("setGameRoleInfo");
		// eid 3 sends the role info with a final true, and eid 1 with false.
		assertTrue(role, role.contains("GameRoleInfo{serverID=s1, serverName=null, roleName=Hero, roleID=p1,") && role.endsWith(", true)"));
		calls("StatEvent", "{\"eid\":1,\"psn\":\"p1\"}", "setGameRoleInfo", ", false)");
		SDK.Invoke(quick, "StatEvent", "{\"eid\":9,\"a\":1,\"b\":2}");
		// For eid 9, the remaining fields go to uploadNode as JSON in either order. A single field
		// is passed as plain text, no fields as empty, and non-JSON text as the code.
		assertTrue(lastCall("uploadNode").matches(".*, 9, \\{\"[ab]\":[12],\"[ab]\":[12]\\}\\)"));
		calls("StatEvent", "{\"eid\":9,\"a\":\"one\"}", "uploadNode", ", 9, one)");
		calls("StatEvent", "{\"eid\":9}", "uploadNode", ", 9, )");
		calls("StatEvent", "level_up", "uploadNode", ", level_up, )");
	}

	@Test
	public void invokeReachesEachPublicMethod() {
		init();
		assertEquals("true", SDK.Invoke(quick, "enterBbs", ""));
		assertTrue(lastCall("callFunction").endsWith(", 101)"));
		calls("showToolBar", "", "callFunction", ", 103)");
		calls("hideToolBar", "", "callFunction", ", 104)");
		assertEquals("true", SDK.Invoke(quick, "isFunctionSupported", "105"));
		assertEquals("false", SDK.Invoke(quick, "isFunctionSupported", "106"));
		assertEquals("", SDK.Invoke(quick, "callFunction", "102"));
		// callFunctionWithParams accepts either an array [id, args...] or an object with func and
		// info.
		calls("callFunctionWithParams", "[108,a,b]", "callFunctionWithParams", ", 108, [a, b])");
		calls("callFunctionWithParams", "{\"func\":7,\"info\":[c]}", "callFunctionWithParams", ", 7, [c])");
		calls("callPlugin", "3", "callPlugin", ", 3, [])");
		calls("uploadNode", "{\"code\":\"k\",\"params\":\"v\"}", "uploadNode", ", k, v)");
		assertEquals("0", SDK.Invoke(quick, "GetParentChannel", ""));
		assertFalse(SDK.Invoke(quick, "getDeviceID", "").isEmpty());
		assertEquals("", SDK.Invoke(quick, "getExtrasConfig", "missing"));
		// An unknown method name and an unparsable number both answer null.
		assertNull(SDK.Invoke(quick, "noSuchMethod", ""));
		assertNull(SDK.Invoke(quick, "isFunctionSupported", "not a number"));
	}

	@Test
	public void fromAnotherThreadUiMethodsRunOnTheUiThreadAndReturnTheirValue() throws Exception {
		init();
		AtomicReference<String> shown = new AtomicReference<>();
		AtomicReference<String> switched = new AtomicReference<>();
		Thread game = new Thread(() -> {
			shown.set(SDK.Invoke(quick, "showToolBar", ""));
			switched.set(SDK.Invoke(quick, "switchAccount", ""));
		});
		String before = lastCall("callFunction");
		game.start();
		// The game thread waits on work posted to the main looper, so without idling here the join
		// would never end.
		while (game.isAlive()) {
			ShadowLooper.idleMainLooper();
			game.join(10);
		}
		assertEquals("", shown.get());
		assertEquals("true", switched.get());
		assertNotEquals(before, lastCall("callFunction"));
		assertEquals(0, answer("OnSdkRelogin").getInt("ret"));
	}

	@Test
	public void permissionsListCheckAndRequest() {
		SDK.Init(Game.RECEIVER, "");
		JsonTable all = new JsonTable(SDK.GetPermissions());
		// GetPermissions maps each of 8 permissions to whether it is granted.
		assertEquals(8, all.tableSize());
		assertFalse(all.getBool(Manifest.permission.INTERNET));
		assertFalse(SDK.CheckPermission(Manifest.permission.INTERNET));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		assertTrue(SDK.CheckPermission(Manifest.permission.INTERNET));
		assertTrue(new JsonTable(SDK.GetPermissions()).getBool(Manifest.permission.INTERNET));
		// The comma-separated list is requested in order with request code 1.
		SDK.RequestPermissions(Manifest.permission.INTERNET + "," + Manifest.permission.READ_PHONE_STATE);
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
		// Grant results {0, -1} are answered as 1 for INTERNET and -1 for READ_PHONE_STATE.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { 0, -1 });
		JsonTable answer = answer("OnSdkPermissionRequest");
		assertEquals(1, answer.getInt(Manifest.permission.INTERNET));
		assertEquals(-1, answer.getInt(Manifest.permission.READ_PHONE_STATE));
	}
}
