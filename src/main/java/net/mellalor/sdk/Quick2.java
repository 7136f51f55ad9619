/*
 * Bridges the game's string arguments to the QuickSDK channel library, and reports QuickSDK
 * results back to the game as messages. Calls from the game arrive as plain strings or JSON, are
 * parsed with JsonTable into QuickSDK entities, and run on the UI thread, posted through
 * runOnUiThread when the caller is on another thread. Init follows one chain: onActivityCreate
 * calls checkInit, which runs doCheckInit; doCheckInit registers the six notifiers and waits for
 * privacy consent; then CheckPermission either inits at once or requests permissions, and
 * onRequestPermissionsResult finishes the init. The inherited mInitStatus ties the chain together:
 * checkInit sets it to 1, and OnInit moves it to 2 or 3.
 */
package net.mellalor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.ShareInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.ArrayList;

import net.mellalor.sdk.util.ArgUtil;
import net.mellalor.util.JsonNode;
import net.mellalor.util.JsonTable;
import net.mellalor.util.NameValueIterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Quick2 extends SdkProxy implements ISdkAuth, ISdkPay, ISdkStat, ISdkShare,
		ISdkActivityLifeListener, ISdkActivityStartStopListener,
		ISdkActivityPauseResumeListener, ISdkActivityResultListener,
		ISdkActivityIntentListener, ISdkActivityPermissionListener {

	/**
	 * Deadline, in epoch milliseconds, for an init attempt that is still in status 1; once it
	 * passes, checkInit starts over instead of returning 1. Example: a call at time t sets it to t
	 * + 10000, so calls before then return 1 and later ones retry.
	 */
	private long mInitExpTm = 0;

	/**
	 * Status 2 is returned at once, and so is status 1 while its deadline holds. Status 3, or an
	 * expired 1, falls through and runs the whole check again, so a failed init is retried on the
	 * next call. A missing config, productCode or productKey sets 3 without touching QuickSDK.
	 */
	@Override
	public int checkInit(final Activity activity) {
		Log.i(mLogTag, " Quick2.checkInit ");
		// 2: ok, 1: initing, 3: error
		if (mInitStatus == 2 || (mInitStatus == 1 && mInitExpTm > System.currentTimeMillis()))
			return mInitStatus;

		if (mConfig == null) {
			Log.e(mLogTag, " Quick2.checkInit, sdk config not set");
			mInitStatus = 3;
			return 3;
		}
		final String productCode = mConfig.getString("productCode");
		if (productCode == null || productCode.isEmpty()) {
			Log.e(mLogTag, " Quick2.checkInit, productCode not config");
			mInitStatus = 3;
			return 3;
		}
		final String productKey = mConfig.getString("productKey");
		if (productKey == null || productKey.isEmpty()) {
			Log.e(mLogTag, " Quick2.checkInit, productKey not config");
			mInitStatus = 3;
			return 3;
		}
		// Status and deadline are set before doCheckInit runs, so a second call made while that
		// work is pending returns 1 instead of registering the notifiers again.
		mInitStatus = 1;
		mInitExpTm = System.currentTimeMillis() + 10 * 1000;
		if (SDK.inMainThread())
			doCheckInit(activity, productCode, productKey);
		else
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doCheckInit(activity, productCode, productKey);
				}
			});

		// Usually 1 at this point; the final outcome arrives later through OnInit.
		return mInitStatus;
	}

	/**
	 * Init starts here only when every listed permission is already granted. Otherwise the missing
	 * ones are requested with SdkActivity.REQUEST_CODE_PERMISSION, and init waits for
	 * onRequestPermissionsResult.
	 */
	private void CheckPermission(final Activity activity, String productCode,
                                 String productKey) {
		Log.i(mLogTag, " Quick2.CheckPermission ");
		String[] permissions = {
				Manifest.permission.GET_TASKS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.SYSTEM_ALERT_WINDOW,
				Manifest.permission.REQUEST_INSTALL_PACKAGES };

		ArrayList<String> lackPermissions = new ArrayList<String>();

		// Only permissions not yet granted are collected, so the request below asks for the
		// missing ones alone; when all are granted, init starts immediately.
		for (int i = 0; i < permissions.length; i++) {
			if (permissions[i] != null && !permissions[i].isEmpty()
					&& ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				lackPermissions.add(permissions[i]);
			}
		}
		if (lackPermissions.size() > 0) {

			permissions = lackPermissions.toArray(new String[0]);

			// 获取权限
			ActivityCompat.requestPermissions(activity, permissions, SdkActivity.REQUEST_CODE_PERMISSION);
		} else {

			Sdk.getInstance().init(activity, productCode, productKey);
		}

	}

	/**
	 * The notifiers are registered first so that the init, login, pay and exit results QuickSDK
	 * produces after init reach this class. The privacy dialog is skipped only when this is not
	 * the first launch and consent was stored earlier.
	 */
	private void doCheckInit(final Activity activity, final String productCode,
                             final String productKey) {
		/*
		 * 初始化SDK
		 */
		Log.i(mLogTag, " Quick2.doCheckInit ");
		QuickSDK instance = QuickSDK.getInstance();
		instance.setInitNotifier(new OnInit());
		instance.setLoginNotifier(new OnLogin());
		instance.setLogoutNotifier(new OnLogout());
		instance.setSwitchAccountNotifier(new OnSwitchAccount());
		instance.setPayNotifier(new OnPay());
		instance.setExitNotifier(new OnExit());

		final SharedPreferences preferences = activity
				.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		boolean isFirstLaunch = preferences.getBoolean("is_first_launch",
				true);
		boolean isAgreePrivacy = preferences.getBoolean(
				"is_agree_privacy", false);
		// The first-launch flag is cleared before the user answers, so from the second launch on,
		// is_agree_privacy alone decides whether the dialog shows again.
		if (isFirstLaunch) {
			preferences.edit().putBoolean("is_first_launch", false)
					.commit();
		}
		// 判断是否需要显示隐私协议
		if (!isFirstLaunch && isAgreePrivacy) {

			CheckPermission(activity, productCode, productKey);

		} else {

			// Declining finishes the activity, so init never starts; accepting stores consent with
			// a synchronous commit and continues to the permission check.
			Sdk.getInstance().showPrivace(activity, new BaseCallBack() {
				@Override
				public void onFailed(Object... objects) {
					activity.finish();
				}

				@Override
				public void onSuccess(Object... objects) {
					preferences.edit().putBoolean("is_agree_privacy", true).commit();
					CheckPermission(activity, productCode, productKey);
				}
			});
		}

	}

	/**
	 * The channel type is returned in its decimal string form.
	 */
	@Override
	public String GetChannel(Activity activity, String arg) {
		return String.valueOf(Extend.getInstance().getChannelType());
	}

	/**
	 * Always returns true; the login outcome reaches the game later through OnLogin.
	 */
	@Override
	public boolean Login(final Activity activity, String arg) {
		if (SDK.inMainThread())
			User.getInstance().login(activity);
		else
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User.getInstance().login(activity);
				}
			});

		return true;
	}

	@Override
	public boolean Logout(final Activity activity, String arg) {
		if (SDK.inMainThread())
			User.getInstance().logout(activity);
		else
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User.getInstance().logout(activity);
				}
			});

		return true;
	}

	/**
	 * Function 102 is called only when the channel reports it as supported; false means nothing
	 * was shown.
	 */
	@Override
	public boolean ShowAccountCenter(final Activity activity, String arg) {
		if (Extend.getInstance().isFunctionSupported(102))/* 判断是否支持显示账户中心功能 */
		{
			if (SDK.inMainThread())
				Extend.getInstance().callFunction(activity, 102);
			else
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Extend.getInstance().callFunction(activity, 102);/* 调用显示账户中心方法，必须在主线程中调用 */
					}
				});

			return true;
		} else
			return false;
	}

	/**
	 * Returns true only when the channel supplies its own exit dialog; the user's choice comes
	 * back through OnExit as MSG_EXIT.
	 */
	@Override
	public boolean ShowExitView(final Activity activity, String arg) {
		if (QuickSDK.getInstance().isShowExitDialog()) {
			if (SDK.inMainThread())
				Sdk.getInstance().exit(activity);
			else
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Sdk.getInstance().exit(activity);
					}
				});
			return true;
		} else
			return false;
	}

	/**
	 * Returns false for an empty arg or a missing inf sub-table; otherwise it returns true once
	 * payment is started, and the pay result arrives through OnPay. Top-level keys supply the
	 * server, role, order and goods; the inf sub-table supplies the goods text and the role
	 * details.
	 */
	@Override
	public boolean Pay(final Activity activity, String arg) {

		Log.i(mLogTag, String.valueOf(arg));
		if (arg == null || arg.isEmpty())
			return false;

		JsonTable table = new JsonTable(arg);

		final GameRoleInfo roleInfo = new GameRoleInfo();
		roleInfo.setServerID(table.getString("ssn"));
		roleInfo.setGameRoleID(table.getString("psn"));

		final OrderInfo orderInfo = new OrderInfo();
		String oid = table.getString("oid");
		if (oid == null || oid.isEmpty()) {
			// When oid is missing or empty, System.nanoTime() supplies the order id, so
			// setCpOrderID never receives an empty value.
			oid = String.valueOf(System.nanoTime());
		}
		orderInfo.setCpOrderID(oid);
		// Quantity is clamped to at least 1: qty 0 or -3 becomes 1, and qty 5 stays 5. Price fills
		// both the amount and the unit price.
		orderInfo.setCount(Math.max(1, table.getInt("qty")));
		orderInfo.setAmount(table.getInt("price"));
		orderInfo.setGoodsID(table.getString("pid"));
		orderInfo.setPrice(table.getInt("price"));
		// The extras carry ext, ssn and psn as one JSON string, passed through the inherited
		// addSuffixToPayExt.
		JsonTable tabExt = new JsonTable();
		tabExt.set("ext", table.get("ext"));
		tabExt.set("ssn", roleInfo.getServerID());
		tabExt.set("psn", roleInfo.getGameRoleID());
		orderInfo.setExtrasParams(addSuffixToPayExt(tabExt.toJson()));

		// From here on, table points at inf, so the remaining role fields come from that sub-table
		// and not from the top level. The order and extras above are already built, but no payment
		// starts if inf is absent.
		table = table.getTable("inf");
		if (table == null) {
			Log.e(mLogTag, "pay arg table can not get inf field");
			return false;
		}
		// The goods name falls back to the config's goodsName, and then to an empty string.
		String pnm = table.getString("pnm");
		if (pnm == null)
			if (mConfig != null)
				pnm = mConfig.getString("goodsName");
		orderInfo.setGoodsName((pnm == null) ? "" : pnm);
		String desc = table.getString("desc");
		orderInfo.setGoodsDesc((desc == null) ? "" : desc);

		roleInfo.setServerName(table.getString("snm"));
		roleInfo.setGameRoleName(table.getString("nick"));
		roleInfo.setGameUserLevel(table.getString("lv"));
		roleInfo.setVipLevel(table.getString("vip"));
		roleInfo.setGameBalance(table.getString("gold"));
		roleInfo.setPartyName(table.getString("gnm"));
		roleInfo.setRoleCreateTime(table.getString("regTm"));

		if (SDK.inMainThread())
			Payment.getInstance().pay(activity, orderInfo, roleInfo);
		else
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Payment.getInstance().pay(activity, orderInfo, roleInfo);
				}
			});

		return true;
	}

	/**
	 * Event ids 1, 3 and 6 submit role info to QuickSDK, and 3 marks a newly created role; any
	 * other id is uploaded as a node named by the eid value. A non-JSON arg is itself used as the
	 * node name and is sent with an empty value.
	 */
	@Override
	public void StatEvent(final Activity activity, String arg) {
		if (!ensureArg(arg))
			return;

		if (isMultiArg(arg)) {

			JsonTable table = new JsonTable(arg);
			JsonNode fn = table.get("eid");
			if (fn == null) {
				Log.e(mLogTag, "stat event need eid");
				return;
			}
			final int event = fn.intValue();
			final boolean created;
			if (event == 1 || event == 3 || event == 6) {
				final GameRoleInfo roleInfo = new GameRoleInfo();
				created = (event == 3);
				roleInfo.setServerID(table.getString("ssn"));
				roleInfo.setServerName(table.getString("snm"));
				roleInfo.setGameRoleName(table.getString("nick"));
				roleInfo.setGameRoleID(table.getString("psn"));
				roleInfo.setGameBalance(table.getString("gold")); // 用户余额
				roleInfo.setVipLevel(table.getString("vip"));// vip等级
				roleInfo.setGameUserLevel(table.getString("lv"));
				roleInfo.setPartyName(table.getString("gnm"));// 工会名称

				roleInfo.setRoleCreateTime(table.getString("regTm")); // 创建角色的时间
				roleInfo.setPartyId(table.getString("gsn"));// 工会Id
				/*
				 * 以下信息可不传 ，如果没有，请留空""
				 */
				roleInfo.setGameRoleGender(nullCheck(table.getString("sex")));// 性别
				roleInfo.setGameRolePower(nullCheck(table.getString("power")));// 角色战力
				roleInfo.setPartyRoleId(nullCheck(table.getString("g_uid")));// 角色在工会中的Id
				roleInfo.setPartyRoleName(nullCheck(table.getString("g_unm")));// 角色在工会中的名称
				roleInfo.setProfessionId(nullCheck(table.getString("pro_id")));// 职业Id
				roleInfo.setProfession(nullCheck(table.getString("pro_nm")));// 职业名称
				roleInfo.setFriendlist("无");// 好友关系列表

				if (SDK.inMainThread())
					User.getInstance().setGameRoleInfo(activity, roleInfo,
							created);
				else
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							User.getInstance().setGameRoleInfo(activity,
									roleInfo, created);
						}
					});

			} else {
				// eid is removed first so that the size checks count only the payload. If more
				// than one entry remains, the rest is sent as JSON; if one keyed entry remains,
				// its value is sent alone; otherwise element 0 is sent, or an empty string when it
				// is absent. Example: {eid:9,lv:5} uploads under eid 9 with the value 5.
				table.remove("eid");
				if (table.size() > 1)
					Extend.getInstance().uploadNode(activity, fn.value(),
							table.toJson());
				else {
					if (table.tableSize() > 0) {
						NameValueIterator it = table.getIterator();
						if (it.next())
							Extend.getInstance().uploadNode(activity,
									fn.value(), it.getString());
					} else
						Extend.getInstance().uploadNode(activity, fn.value(),
								nullCheck(table.getString(0)));
				}
			}
		} else
			Extend.getInstance().uploadNode(activity, arg, "");
	}

	@Override
	public ISdkActivityListener getActivityListener() {
		return this;
	}

	public String GetParentChannel(Activity activity, String arg) {
		return String.valueOf(Extend.getInstance().getParentChannelType());
	}

	public String getDeviceID(Activity activity, String arg) {
		return Extend.getInstance().getDeviceID(activity);
	}

	public String getExtrasConfig(Activity activity, String arg) {
		return Extend.getInstance().getExtrasConfig(arg);
	}

	/**
	 * args: json:
	 * prm: [string,string]; 参数部分，第1个是key，第2个是value
	 * or
	 * prm:
	 * {
	 * 		"code": string, key
	 * 		"params": string, value
	 * }
	 * @param activity
	 * @param arg
	 */
	@RunOnUiThread
	public void uploadNode(Activity activity, String arg) {
		// A non-JSON arg is ignored, and so is a JSON arg with fewer than two array elements or
		// fewer than two keys. The array form is checked first.
		if (arg == null || arg.isEmpty())
			return;
		if (!isMultiArg(arg))
			return;
		JsonTable table = new JsonTable(arg);
		if(table.arraySize() >= 2){
			Extend.getInstance().uploadNode(activity, table.getString(0), table.getString(1));
		}		
		else if(table.tableSize() >= 2){
			Extend.getInstance().uploadNode(activity, table.getString("code"), table.getString("params"));
		}			
	}

	/**
	 * 切换账号
	 * @param activity
	 * @return 是否支持此功能
	 */
	@RunOnUiThread
	public String switchAccount(Activity activity, String arg) {
		// Returns the strings "true" or "false" instead of a boolean; a successful switch reaches
		// the game through OnSwitchAccount as MSG_RELOGIN.
		if (Extend.getInstance().isFunctionSupported(107)) {
			Extend.getInstance().callFunction(activity, 107);
			return "true";
		} else {
			return "false";
		}
	}
	
	/**
	 * 进入论坛
	 * @param activity
	 * @return 是否支持此功能
	 */
	@RunOnUiThread
	public String enterBbs(Activity activity, String arg) {
		if (Extend.getInstance().isFunctionSupported(101)) {
			Extend.getInstance().callFunction(activity, 101);
			return "true";
		} else {
			return "false";
		}
	}
	
	/**
	 * 显示浮动工具条
	 * @param activity
	 */
	@RunOnUiThread
	public void showToolBar(Activity activity, String arg) {
		// On channels that lack this function the call does nothing, as in hideToolBar.
		if (Extend.getInstance().isFunctionSupported(103)) {
			Extend.getInstance().callFunction(activity, 103);
		}
	}

	/**
	 * 隐藏浮动工具条
	 * @param activity
	 */
	@RunOnUiThread
	public void hideToolBar(Activity activity, String arg) {
		if (Extend.getInstance().isFunctionSupported(104)) {
			Extend.getInstance().callFunction(activity, 104);
		}
	}
	
	
	/**
	 * 分享
	 * @param activity
	 * @param arg
	 */
	@RunOnUiThread
	public void share(Activity activity, String arg) {	
		// Takes JSON args only: each ShareInfo field is copied straight from the key of the same
		// name and sent as function 108. Share and Invite both route here.
		if (arg == null || arg.isEmpty())
			return;
		if (!isMultiArg(arg))
			return;
		JsonTable table = new JsonTable(arg);
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(table.getString("title"));//标题
		shareInfo.setContent(table.getString("content"));//分享内容
		shareInfo.setImgPath(table.getString("imgPath"));//图片位置
		shareInfo.setImgUrl(table.getString("imgUrl"));//图片url
		shareInfo.setUrl(table.getString("url"));//跳转链接
		shareInfo.setType(table.getString("type"));//类型
		shareInfo.setShareTo(table.getString("shareTo"));//分享到自定义某渠道
		shareInfo.setExtenal(table.getString("extenal"));//扩展字段
		//调用分享功能
		Extend.getInstance().callFunctionWithParams(activity, 108, shareInfo);
	}
	
	@Override
	public void Share(Activity activity, String arg) {
		share(activity, arg);
	}

	/**
	 * An invitation goes out through the same share (function 108).
	 */
	@Override
	public void Invite(Activity activity, String arg) {
		share(activity, arg);
	}

	/**
	 * 查询玩家实名信息
	 */
	@RunOnUiThread
	public void realName(Activity activity, String arg) {
		// Nothing is sent to the game if the channel lacks function 105, if the callback reports
		// failure, or if the result lacks one of the keys read, because the caught JSONException
		// ends the callback. On success, uid is sent as uuid together with age and the three
		// flags, as MSG_VERIFIED.
		if (Extend.getInstance().isFunctionSupported(105)) {
			Extend.getInstance().callFunctionWithParamsCallBack(activity, 105, new BaseCallBack() {
				
				@Override
				public void onSuccess(Object... objects) {
					if (objects != null && objects.length > 0) {
						JSONObject obj = (JSONObject) objects[0];
						Log.d(mLogTag, "real name ==========" + obj.toString());
						
						try {
							JsonTable tab = new JsonTable(0, obj.length());
							tab.set("uuid",obj.getString("uid"));
							tab.set("age",obj.getInt("age"));
							tab.set("realName",obj.getBoolean("realName"));
							tab.set("resumeGame",obj.getBoolean("resumeGame"));
							tab.set("other",obj.getBoolean("other"));
							sendToGame(SDK.MSG_VERIFIED, tab);
						} catch (JSONException e) {

						}
					}
				}
				
				@Override
				public void onFailed(Object... objects) {
					
				}
			});
		} 
	}

	/**
	 * arg must be a decimal integer, because Integer.parseInt throws NumberFormatException
	 * otherwise; the same holds for callFunction.
	 */
	public String isFunctionSupported(Activity activity, String arg) {
		return Boolean.toString(Extend.getInstance().isFunctionSupported(
				Integer.parseInt(arg)));
	}

	public String callFunction(Activity activity, String arg) {
		return Extend.getInstance().callFunction(activity,
				Integer.parseInt(arg));
	}

	/**
	 * arg: json:
	 * func: int;
	 * info:
	 * [
	 *       object
	 * ]
	 * or
	 * {
	 *		"func": int,
	 *      "info": object
	 * }
	 * @param activity
	 * @param arg
	 */
	@RunOnUiThread
	public void callFunctionWithParams(Activity activity, String arg) {
		// A plain integer arg calls the function without params. In the array form, element 0 is
		// the function id and the elements from index 1 on become the params; in the object form,
		// func and info are used. Any other shape is ignored.
		if (arg == null || arg.isEmpty())
			return;
		if (!isMultiArg(arg)) {
			Extend.getInstance().callFunctionWithParams(activity,
					Integer.parseInt(arg));
			return;
		}
		JsonTable table = new JsonTable(arg);
		if (table.arraySize() >= 1) {
			Extend.getInstance().callFunctionWithParams(activity,
					table.getInt(0), ArgUtil.argToArr(table, 1));
		} else if (table.tableSize() >= 1) {
			Extend.getInstance().callFunctionWithParams(activity,
					table.getInt("func"),
					ArgUtil.argToArr(table.getTable("info")));
		}
	}

	/**
	 * arg: json:
	 * func: int;
	 * info:
	 * [
	 *       object
	 * ]
	 * or
	 * {
	 *		"func": int,
	 *      "info": object
	 * }
	 * @param activity
	 * @param arg
	 */
	@RunOnUiThread
	public void callPlugin(Activity activity, String arg) {
		// Accepts the same three arg shapes as callFunctionWithParams, routed to
		// Extend.callPlugin.
		if (arg == null || arg.isEmpty())
			return;
		if (!isMultiArg(arg)) {
			Extend.getInstance().callPlugin(activity, Integer.parseInt(arg));
			return;
		}
		JsonTable table = new JsonTable(arg);
		if (table.arraySize() >= 1) {
			Extend.getInstance().callPlugin(activity, table.getInt(0),
					ArgUtil.argToArr(table, 1));
		} else if (table.tableSize() >= 1) {
			Extend.getInstance().callPlugin(activity, table.getInt("func"),
					ArgUtil.argToArr(table.getTable("info")));
		}
	}

	@Override
	public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
		Log.i(mLogTag, "Quick2 onActivityCreate");
		// QuickSDK receives onCreate before checkInit starts the init chain on this activity.
		Sdk.getInstance().onCreate(activity);
		checkInit(activity);
	}

	@Override
	public void onActivityDestroy(Activity activity) {
		// This and each following lifecycle callback forward directly to the matching Sdk method.
		Sdk.getInstance().onDestroy(activity);

	}

	@Override
	public void onActivityPause(Activity activity) {
		Sdk.getInstance().onPause(activity);

	}

	@Override
	public void onActivityResume(Activity activity) {
		Sdk.getInstance().onResume(activity);

	}

	@Override
	public void onActivityStart(Activity activity) {
		Sdk.getInstance().onStart(activity);

	}

	@Override
	public void onActivityRestart(Activity activity) {
		Sdk.getInstance().onRestart(activity);

	}

	@Override
	public void onActivityStop(Activity activity) {
		Sdk.getInstance().onStop(activity);

	}

	@Override
	public void onActivityNewIntent(Activity activity, Intent intent) {
		Sdk.getInstance().onNewIntent(intent);

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
		Sdk.getInstance().onActivityResult(activity, requestCode, resultCode,
				data);

	}

	@Override
	public void onRequestPermissionsResult(Activity activity,
			int requestCode, String[] permissions, int[] grantResults) {

		// Init is attempted for any requestCode and whatever grantResults hold, so denied
		// permissions do not block it. The config is read again here because CheckPermission does
		// not keep productCode and productKey.
		final String productCode = mConfig.getString("productCode");
		if (productCode == null || productCode.isEmpty()) {
			Log.e(mLogTag, " Quick.checkInit, productCode not config");
			return;
		}
		final String productKey = mConfig.getString("productKey");
		if (productKey == null || productKey.isEmpty()) {
			Log.e(mLogTag, " Quick.checkInit, productKey not config");
			return;
		}
		Sdk.getInstance().init(activity, productCode, productKey);
	}

	private static String nullCheck(String v) {
		if (v == null)
			return "";
		return v;
	}

	/**
	 * Success sets status 2 and calls SDK.checkInitToGame. Failure sets 3 and sends MSG_INIT with
	 * "1", and because 3 is not cached, the next checkInit starts over.
	 */
	private class OnInit implements InitNotifier {

		@Override
		public void onSuccess() {
			mInitStatus = 2;
			SDK.checkInitToGame();
		}

		@Override
		public void onFailed(String code, String msg) {
			mInitStatus = 3;
			SDK.sendToGame(SDK.MSG_INIT, "1"); // 初始化失败
		}
	}

	/**
	 * A successful login sends a table with ret 0, the user's uid as uuid, the channel type as
	 * cid, age, the user name as nick, and the token. Failure sends 255 and cancel sends -1, all
	 * as MSG_LOGIN.
	 */
	private class OnLogin implements LoginNotifier {

		@Override
		public void onSuccess(UserInfo userInfo) {
			JsonTable table = new JsonTable();

			table.set("ret", 0);
			table.set("uuid", userInfo.getUID());
			table.set("cid", Extend.getInstance().getChannelType());
			table.set("age", userInfo.getAge()); // 用户年龄
			table.set("nick", userInfo.getUserName());// 用户名
			table.set("token", userInfo.getToken());
			sendToGame(SDK.MSG_LOGIN, table);
		}

		@Override
		public void onFailed(final String msg, final String error) {
			sendToGame(SDK.MSG_LOGIN, 255); // 登录失败
		}

		@Override
		public void onCancel() {
			sendToGame(SDK.MSG_LOGIN, -1); // 登录取消
		}
	}

	/**
	 * A successful switch sends the same fields as a login, but as MSG_RELOGIN; failure and cancel
	 * send nothing.
	 */
	private class OnSwitchAccount implements SwitchAccountNotifier {

		@Override
		public void onSuccess(UserInfo userInfo) {
			// 切换账号成功
			Log.i(mLogTag, "OnSwitchAccount");

			JsonTable table = new JsonTable();

			table.set("ret", 0);
			table.set("uuid", userInfo.getUID());
			table.set("cid", Extend.getInstance().getChannelType());
			table.set("age", userInfo.getAge()); // 用户年龄
			table.set("nick", userInfo.getUserName());// 用户名
			table.set("token", userInfo.getToken());
			sendToGame(SDK.MSG_RELOGIN, table);

		}

		@Override
		public void onFailed(final String code, final String msg) {
			// 切换账号失败

		}

		@Override
		public void onCancel() {
			// 切换账号取消

		}
	}

	/**
	 * Only success is reported, as MSG_LOGOUT with 0.
	 */
	private class OnLogout implements LogoutNotifier {

		@Override
		public void onSuccess() {
			sendToGame(SDK.MSG_LOGOUT, 0); // 登出成功
		}

		@Override
		public void onFailed(String msg, String error) {

		}

	}

	/**
	 * Each outcome becomes MSG_PAY: 0 on success, 255 on failure and 80011 on cancel; the callback
	 * strings are not forwarded.
	 */
	private class OnPay implements PayNotifier {
		@Override
		public void onSuccess(String arg1, String arg2, String arg3) {
			sendToGame(SDK.MSG_PAY, 0); // 充值成功
		}

		@Override
		public void onFailed(String arg1, String arg2, String arg3) {
			sendToGame(SDK.MSG_PAY, 255); // 充值失败
		}

		@Override
		public void onCancel(String arg1) {
			sendToGame(SDK.MSG_PAY, 80011); // 充值取消
		}

	}

	/**
	 * Only a confirmed exit is reported, as MSG_EXIT with 0.
	 */
	private class OnExit implements ExitNotifier {
		@Override
		public void onSuccess() {
			// 退出ＳＤＫ
			sendToGame(SDK.MSG_EXIT, 0);
		}

		@Override
		public void onFailed(String arg1, String arg2) {
		}

	}

	@Override
	public void setPayUrl(Activity activity, String arg) {

	}
}
