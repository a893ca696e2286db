/*
 * Connects a Unity game to platform SDK code on Android. Calls from the game become Event values
 * that handleEvent parses and passes to the EventListener objects registered for that event, and
 * results go back to the game through callUnity as messages to the Unity object named SdkManager,
 * usually carrying a JSON string. Every field is static and shared: isInited must be set by
 * onInitSucc before most callbacks reach the game, isLogout lets onLoginSucc through once per
 * login, and the last charge request is kept for later charge reports. The class also derives an
 * age bracket from account data, a birthday or an ID number, forwards gamepad input with a stick
 * dead zone, reports app update progress, and opens dialogs, share intents and the browser.
 */
package com.solmera.sdk;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
	
	/**
	 * Last charge request, written only by onChargeRequest and null until it first runs.
	 */
	private static String mOrderId;
	private static String mItemId;
	private static String mAmount;
	
	/**
	 * Age brackets reported to the game by their code, not their ordinal; None means not
	 * certified, and Fake is set for a birthday in the future, an unparsable birthday or an ID
	 * number of the wrong length.
	 */
	public enum eAgeSate //年龄状态
	{
		None(0), //没有填写
		LessThen8(1), //8岁以下
		LessThen16(2), //16岁以下
		LessThen18(3), //18岁以下
		Adult(4), //18岁及以上
		Fake(5),
		GM(6),
		;
		private eAgeSate(int code){
		  this.code = code;
		}
		
		private int code;
		public int getCode(){
			return code;
		}
	};
	
	// 需要sdk处理的事件
	public static enum Event {
		Init,
		Uninit,
		AccountInfo,
		ServerInfo,
		CreateRoleInfo,
		RoleInfo,
		ChargeRequest,
		ChargeSuccess,
		Reward,
		UseItem,
		// Purchase(itemId,itemNum,price)
		Purchase,
		MissionBegin,
		MissionCompleted,
		MissionFailed,
		// Login
		Login,
		Logout,
		Payment,
		Exit,
		CheckAppUpdate,
		StartUpdateApp,
		LoginVerifySucc,
		GetCertification,
		StartCertification,
		UserAgreedPrivacy,
		Share,
		Event,
		BeginCheckUpdate,
		EndCheckUpdate,
		
		StartSpeed,			//加速开始
		EndSpeed,			//加速结束
		StopMNA,			//暂停魔网加速
		QueryKartin,		//查询卡顿
		OnGameInfo,			//游戏信息
		RegisterGamepad,	//注册手柄适配
		UnregisterGamePad,	//注销手柄适配
		OnCaptureEnd,		//捕获截图完成
	};

	// 功能开关
	public static boolean hasUi = true; // 显示官方自带的界面
	public static boolean hasInitParams = false; // 是否支持Init携带参数
	public static boolean hasLoginParams = false; // 是否支持login携带参数
	public static boolean hasLogout = true; // 是否支持logout事件
	public static boolean hasRechargeLimit = false; // 是否有充值限额
	public static boolean hasCertificationUi = false; //是否需要认证界面
	public static eAgeSate ageState = eAgeSate.Adult; //账户成人状态
	public static boolean isLogout = true; //是否当前还需要登录
	public static boolean isInited = false; //是否已经初始化过了
	public static boolean isEndCheckUpdate = false; //是否已经结束检测更新
	public static String pf; //应用宝用户当前登录类型
	public static String pfKey; //应用宝验证sig时用到的信息
	public static String loginPlatform = ""; //用户当前登录访问
	
	// 不可修改
	public static String channelId = "debug"; // 渠道号
	public static final String SecretKey = "YOUR_SECRET_KEY"; // 密钥
	
	/**
	 * Written only by onLoginSucc, together with the accountId and token it sends to the game.
	 */
	private static String openId; // 账号ID
	private static String accessToken; // 令牌
	private static final String JSON_EMPTY = "{}";

	/**
	 * Overwritten by every login call with the raw parameter string.
	 */
	private static String loginParams = JSON_EMPTY; // Login参数

	// 服务器配置
	public static int serverType = 1;
	public static String payToken = "";

	// 方法为空实现的事件的事件监听
	private static HashMap<Event, List<EventListener>> mListeners = new HashMap<Event, List<EventListener>>();

	/**
	 * Each of these wrappers forwards its string unchanged to handleEvent under one fixed Event; a
	 * string that isn't valid JSON reaches no listener.
	 */
	private static void init(String params) {
		handleEvent(Event.Init, params);
	}

	private static void uninit(String params) {
		handleEvent(Event.Uninit, params);
	}
	
	private static void accountInfo(String params) {
		handleEvent(Event.AccountInfo, params);
	}
	
	private static void onGameInfo(String params) {
		handleEvent(Event.OnGameInfo, params);
	}

	private static void serverInfo(String params) {
		handleEvent(Event.ServerInfo, params);
	}

	private static void createRoleInfo(String params) {
		handleEvent(Event.CreateRoleInfo, params);
	}

	private static void roleInfo(String params) {
		handleEvent(Event.RoleInfo, params);
	}

	private static void chargeRequest(String params) {
		handleEvent(Event.ChargeRequest, params);
	}

	private static void chargeSuccess(String params) {
		handleEvent(Event.ChargeSuccess, params);
	}

	private static void reward(String params) {
		handleEvent(Event.Reward, params);
	}

	private static void use(String params) {
		handleEvent(Event.UseItem, params);
	}

	private static void purchase(String params) {
		handleEvent(Event.Purchase, params);
	}

	private static void missionBegin(String params) {
		handleEvent(Event.MissionBegin, params);
	}

	private static void missionCompleted(String params) {
		handleEvent(Event.MissionCompleted, params);
	}

	private static void missionFailed(String params) {
		handleEvent(Event.MissionFailed, params);
	}

	private static void event(String params) {
		handleEvent(Event.Event, params);
	}

	/**
	 * Resets isLogout before dispatching, so the next onLoginSucc is accepted even if an earlier
	 * login already succeeded.
	 */
	private static void login(String params) {
		isLogout = true;
		loginParams = params;
		handleEvent(Event.Login, params);
	}
	
	private static void share(String params) {
		handleEvent(Event.Share, params);
	}
	
	private static void loginVerifySucc(String params) {
		handleEvent(Event.LoginVerifySucc, params);
	}

	private static void logout(String params) {
		handleEvent(Event.Logout, params);
	}

	private static void exit(String params) {
		handleEvent(Event.Exit, params);
	}

	private static void payment(String params) {
		handleEvent(Event.Payment, params);
	}

	private static String getIMEI() {
		return AppUtils.getIMEI(UnityPlayer.currentActivity);
	}
	
	private static void startCertification() {
		handleEvent(Event.StartCertification, JSON_EMPTY);
	}
	
	private static void getCertificationInfo() {
		handleEvent(Event.GetCertification, JSON_EMPTY);
	}
	
	private static void userAgreedPrivacy() {
		handleEvent(Event.UserAgreedPrivacy, JSON_EMPTY);
	}
	
	/**
	 * Returns the code of the current bracket, for example 4 for Adult, which is also the value
	 * before any certification data is applied.
	 */
	private static int getAgeState() {
		return ageState.getCode();
	}
	
	/**
	 * An isCertification of 0 gives None; otherwise the integer under isAdult goes through the
	 * same thresholds as setAgeStateByAge. A missing key throws JSONException to the caller and
	 * leaves ageState unchanged.
	 */
	public static void setAgeStateByAccountInfo(JSONObject data) throws JSONException {
		int isCertification = data.getInt("isCertification");
		if(isCertification==0) {
			ageState = eAgeSate.None;
		} else {
			int isAdult = data.getInt("isAdult");
			setAgeStateByAge(isAdult);
		}
	}
	
	/**
	 * Thresholds are checked from the lowest up, so 7 gives LessThen8, 15 gives LessThen16, 17
	 * gives LessThen18 and 18 or more gives Adult; a negative value falls into LessThen8.
	 */
	public static void setAgeStateByAge(int age) {
		if(age < 8) {
			ageState = eAgeSate.LessThen8;
		} else if(age < 16) {
			ageState = eAgeSate.LessThen16;
		} else if (age < 18) {
			ageState = eAgeSate.LessThen18;
		} else {
			ageState = eAgeSate.Adult;
		}
	}
	
	/**
	 * Parses an eight-digit year, month and day string, rejects dates after now, and computes
	 * whole years of age before mapping them to a bracket.
	 */
	public static void setAgeStateByBirthday(String birthday) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date birthdate;
		try {
			birthdate = sdf.parse(birthday);
			Calendar cal = Calendar.getInstance(); 
			
			// A birthday later than the current time can't be a real one, so it is marked Fake
			// instead of producing a negative age.
			if(cal.getTimeInMillis()<birthdate.getTime()) {
				ageState = eAgeSate.Fake;
				return;
			}
			
			int currYear = cal.get(Calendar.YEAR); 
			int currMonth = cal.get(Calendar.MONTH)+1; 
			int currDay = cal.get(Calendar.DATE); 
			
			// The same Calendar is reused for the birth date, which is why the current year, month
			// and day are read out first.
			cal.setTime(birthdate);  
			
			int birthYear = cal.get(Calendar.YEAR); 
			int birthMonth = cal.get(Calendar.MONTH)+1; 
			int birthDay = cal.get(Calendar.DATE); 
			 
			int age = currYear - birthYear;
			
			// Subtracts a year when this year's birthday hasn't arrived yet: born in month 6 on
			// day 15 and checked in month 3, a year difference of 16 becomes 15, giving
			// LessThen16.
			if (!((currMonth > birthMonth) || (currMonth == birthMonth && currDay >= birthDay))) {
				age -= 1;
			}
			
			setAgeStateByAge(age);
			
		} catch (ParseException e) {
			// A string whose start can't be read as a date leaves the bracket as Fake rather than
			// keeping the previous value.
			ageState = eAgeSate.Fake;
		}
	}
	
	/**
	 * 通过身份证号判断是否成人,输入的需要是一组数字
	 * @param IdCard
	 */
	public static void setAgeStateByIdCard(String IdCard) {
		String birthday;
		// A 15-character number holds a two-digit year, month and day at positions 6 to 11, so
		// "19" is prefixed; an 18-character number holds the full eight digits at positions 6 to
		// 13.
		if(IdCard.length()==15) {
			birthday = "19" + IdCard.substring(6, 12);
		} else if(IdCard.length()==18) {
			birthday = IdCard.substring(6, 14);
		} else {
			// Any other length can't hold a birth date, so it is marked Fake without parsing.
			ageState = eAgeSate.Fake;
			return;
		}
		setAgeStateByBirthday(birthday);
	}
	
	private static void beginCheckUpdate() {
		// The flag is set before dispatching, so listeners already see the new value.
		isEndCheckUpdate = false;
		handleEvent(Event.BeginCheckUpdate, JSON_EMPTY);
	}

	private static void endCheckUpdate() {
		isEndCheckUpdate = true;
		handleEvent(Event.EndCheckUpdate, JSON_EMPTY);
	}
	
	/**
	 * Copies the text as a plain clip labelled "data", then tells the game with OnCopySucc, which
	 * carries no payload.
	 */
	private static void copyTextToClipbord(String text) {
		// Gets a handle to the clipboard service.
		ClipboardManager clipboard =(ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Creates a new text clip to put on the clipboard
		ClipData clip = ClipData.newPlainText("data", text);
		// Set the clipboard's primary clip.
		clipboard.setPrimaryClip(clip);
		callUnity("OnCopySucc", "");
	}
	
	private static void startSpeed(String params) {
		handleEvent(Event.StartSpeed, params);
	}

	private static void endSpeed(String params) {
		handleEvent(Event.EndSpeed, params);
	}

	private static void stopMNA(String params) {
		handleEvent(Event.StopMNA, params);
	}

	private static void queryKartin(String params) {
		handleEvent(Event.QueryKartin, params);
	}
	
	private static void registerGamepad() {
		handleEvent(Event.RegisterGamepad, JSON_EMPTY);
	}

	private static void unregisterGamepad() {
		handleEvent(Event.UnregisterGamePad, JSON_EMPTY);
	}

	private static void OnCaptureEnd(String params) {
		handleEvent(Event.OnCaptureEnd, params);
	}
	
	/**
	 * Listeners receive the params already parsed; a JSONException thrown by one of them skips all
	 * the listeners after it for that dispatch.
	 */
	public interface EventListener {
		void handleEvent(Event event, JSONObject params) throws JSONException;
	}

	//#####################【充值事件】#################################################################
	public static void onChargeRequest(String orderId, String itemId,
			String money, String currency, String payWay) {
		// Kept so onChargeSuccess and onPurchase can report the most recent request.
		mOrderId = orderId;
		mItemId = itemId;
		mAmount = money;
		// Argument names are mapped to the listener's keys: itemId becomes iapId, money becomes
		// currencyAmount and payWay becomes paymentType.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		params.put("iapId", itemId);
		params.put("currencyAmount", money);
		params.put("currencyType", currency);
		params.put("paymentType", payWay);
		JSONObject jsonObj = new JSONObject(params);
		handleEvent(Event.ChargeRequest, jsonObj.toString());
	}

	/**
	 * Reports only the order id from the last onChargeRequest, so a second success without a new
	 * request repeats the same id.
	 */
	public static void onChargeSuccess() {	
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", mOrderId);
		
		JSONObject jsonObj = new JSONObject(params);	
		handleEvent(Event.ChargeSuccess, jsonObj.toString());
	}

	/**
	 * Describes the last charged item with a fixed count of 1 and the charged amount string as its
	 * price.
	 */
	private static void onPurchase() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("itemId", mItemId);
		params.put("itemNum", 1);
		params.put("price", mAmount);
		JSONObject jsonObj = new JSONObject(params);
		handleEvent(Event.Purchase, jsonObj.toString());
	}
	//#####################【充值事件】#################################################################
	
	private static boolean handleEvent(Event event, String params) {
		log("handle " + event + " : " + params);
		// Returns true whenever the event has a list in the map, even an empty one left behind by
		// unregisterEvent, and also when the params fail to parse. Callers such as checkAppUpdate
		// use false to run their own default.
		if (mListeners.containsKey(event)) {
			List<EventListener> listenerList = mListeners.get(event);
			try {
				// Parsed once and shared by every listener, so a listener that changes the object
				// affects the ones after it.
				JSONObject json=new JSONObject(params);
				for (int i = 0; i < listenerList.size(); i++) {
					listenerList.get(i).handleEvent(event, json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * Creates the list on first use. Adding the same listener twice makes it run twice per event.
	 */
	public static void registerEvent(Event type, EventListener listener) {
		List<EventListener> listenerList;
		if (mListeners.containsKey(type)) {
			listenerList = mListeners.get(type);
		} else {
			listenerList = new ArrayList<EventListener>();
			mListeners.put(type, listenerList);
		}
		listenerList.add(listener);
	}

	public static void unregisterEvent(Event type, EventListener listener) {
		if (mListeners.containsKey(type)) {
			List<EventListener> listenerList = mListeners.get(type);
			// Removes only the first matching entry, and the list stays in the map even when it
			// becomes empty.
			listenerList.remove(listener);
		}
	}

	/**
	 * Sends to the Unity object named SdkManager; any Throwable is caught and printed, so a failed
	 * send doesn't reach the SDK code that called back.
	 */
	private static void callUnity(String method, String params) {
		try {
			UnityPlayer.UnitySendMessage("SdkManager", method, params);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	// #####################【sdk回调Unity】#################################################################

	/**
	 * 初始化成功
	 */
	public static void onInitSucc() {
		// Must run before the login, logout, share and payment callbacks, which check isInited and
		// otherwise send nothing.
		isInited = true;
		callUnity("OnInitSucc", "");
	}

	/**
	 * sdk初始化失败
	 */
	public static void onInitFailed(String params) {
		// Clears isInited and shows a retry dialog on the UI thread, because SDK callbacks may
		// arrive on other threads.
		isInited = false;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				final Context context = UnityPlayer.currentActivity;
				String title = context.getString(R.string.init_sdk_title);
				String message = context.getString(R.string.init_sdk_message);
				String ok = context.getString(R.string.init_sdk_ok);
				String cancel = context.getString(R.string.init_sdk_cancel);
				SdkManager.showAlertDialog(context, title, message, ok, cancel,
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								HashMap<String, Object> params = new HashMap<String, Object>();
								// An empty map serializes to "{}", so the retry calls init with an
								// empty JSON object.
								init(new JSONObject(params).toString());
							}
						}, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining the retry ends the app through the same path as a
								// confirmed exit.
								onExitSucc();
							}
						});
			}
		});
	}

	/**
	 * 登陆成功
	 * @param openID
	 * @param accessToken
	 */
	public static void onLoginSucc(String openID, String accessToken) {
		// Accepted only after init and while isLogout is true; it is then cleared, so repeated
		// success callbacks for one login reach the game once.
		if (isInited && isLogout) {
			isLogout = false;
			SdkManager.openId = openID;
			SdkManager.accessToken = accessToken;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("accountId", openID);
			params.put("token", accessToken);
			callUnity("OnLoginSucc", new JSONObject(params).toString());
		}
	}

	/**
	 * 登陆失败
	 */
	public static void onLoginFailed() {
		log("onLoginCancel");
		// Like the cancel callback, this sends nothing before init.
		if (isInited) {
			callUnity("OnLoginFailed", "");
		}
	}

	/**
	 * 登陆取消
	 */
	public static void onLoginCancel() {
		log("onLoginCancel");
		if (isInited) {
			callUnity("OnLoginCancel", "");
		}
	}

	/**
	 * 登出成功
	 */
	public static void onLogoutSucc() {
		if (isInited) {
			// Reopens the login gate so a later onLoginSucc is accepted again.
			isLogout = true;
			callUnity("OnLogoutSucc", "");
		}
	}

	/**
	 * 登出失败
	 */
	public static void onLogoutFailed() {
		if (isInited) {
			// Only logged; the game receives no message for a failed logout.
			log("onLogoutFailed");
		}
	}

	/**
	 * 分享结束
	 */
	public static void onShareFinished(int platform, int result) {
		// Both values go out as JSON numbers under platform and result.
		if(isInited) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("platform", platform);
			params.put("result", result);
			callUnity("OnShareFinished", new JSONObject(params).toString());
		}
	}
	
	/**
	 * 支付成功
	 */
	public static void onPaymentSucc() {
		if (isInited)
		{
			log("OnPaymentSucc");
			callUnity("OnPaymentSucc", "");
		}
	}

	/**
	 * 支付取消
	 */
	public static void onPaymentCancel() {
		if (isInited) {
			callUnity("OnPaymentCancel", "");
		}
	}

	/**
	 * 退出sdk
	 */
	public static void onExitSucc() {
		// Sends the message, finishes the activity, then kills the process, so nothing after this
		// call runs.
		callUnity("OnExitSucc", "");
		UnityPlayer.currentActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 取消退出
	 */
	public static void onExitCancled() {
		callUnity("OnExitCancled", "");
	}

	public static void onYybPaySucc(String billno, String tokenId, String payChannel){
		// Forwarded only after init.
		if (isInited) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("url", billno);
			params.put("order_id", tokenId);
			params.put("zone_id", payChannel);
			callUnity("OnYybPaySucc", new JSONObject(params).toString());
		}
	}
	
	public static void CaptureScreenShot() {
		// A request from Java to the game rather than a result; unlike most callbacks it doesn't
		// check isInited.
		callUnity("CaptureScreenShot", "");
	}
	
	public static void onGetCertificationInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The code is sent as a string, for example "4" for Adult and "0" when not certified.
		params.put("ageState", Integer.toString(SdkManager.ageState.getCode()));
		callUnity("OnGetCertificationInfo", new JSONObject(params).toString());
	}
	
	public static void log(String str) {
		Log.d("[SdkDebug]", str);
	}

	public static void showToastTips(String tips) {
		Toast.makeText(UnityPlayer.currentActivity, tips, Toast.LENGTH_LONG).show();
	}
	
	//####################【资源更新】#############################################################

	private static void checkAppUpdate(String param) {
		// With no listener registered for CheckAppUpdate, the game is told right away that the app
		// needs an update.
		if (!handleEvent(Event.CheckAppUpdate, param)) {
			onCheckResUpdate(true);
		}
	}

	public static void onCheckResUpdate(boolean needUpdateApp) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("needUpdateApp", Boolean.toString(needUpdateApp));
		callUnity("OnCheckResUpdate", new JSONObject(params).toString());
	}

	public static void startUpdateApp(String param) {
		// With no listener registered for StartUpdateApp, the game receives OnStartUpdateApp and
		// handles the update itself.
		if (!handleEvent(Event.StartUpdateApp, param)) {
			callUnity("OnStartUpdateApp", "");
		}
	}

	private static void startDownloadApp(String param) {
		log("startDownloadApp " + param);
		try {
			// The params must hold a url key; otherwise the JSONException is printed and no
			// download starts.
			JSONObject jsonObj = new JSONObject(param);
			DownloadService.start(UnityPlayer.currentActivity,
					jsonObj.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onUpdateAppProgress(float progress, long totalBytes) {
		// The integer part is optional and four decimals are kept, so 0.5 becomes ".5000" and 1
		// becomes "1.0000".
		DecimalFormat format = new DecimalFormat("#.0000");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("progress", format.format(progress));
		params.put("totalBytes", Long.toString(totalBytes));
		callUnity("OnUpdateAppProgress", new JSONObject(params).toString());
	}

	public enum UpdateState {
		NotUpdate, NeedUpdate, StartUpdate, FailureUpdate, CompletedUpdate
	};

	public static void onChangedStateUpdateApp(final UpdateState state) {
		log("OnChangedStateUpdateApp");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends the ordinal, so reordering UpdateState changes the numbers the game receives;
		// NotUpdate is "0" and CompletedUpdate is "4".
		params.put("state", Integer.toString(state.ordinal()));
		callUnity("OnChangedStateUpdateApp", new JSONObject(params).toString());
	}

	//#############################################################################################

	public static void showExit(final Context context) {
		// Does nothing before init. The dialog is shown on the caller's thread, unlike in
		// onInitFailed, and cancelling just closes it.
		if (isInited) {
			String title = context.getString(R.string.exit_dialog_title);
			String message = context.getString(R.string.exit_dialog_message);
			String ok = context.getString(R.string.exit_dialog_ok);
			String cancel = context.getString(R.string.exit_dialog_cancel);
			showAlertDialog(context, title, message, ok, cancel,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onExitSucc();
						}
					}, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
	}

	/**
	 * Puts the message in a centred 24sp TextView instead of the builder's message field so it can
	 * be styled; cancel goes on the neutral button.
	 */
	private static void showAlertDialog(Context context, String title,
			String message, String ok, String cancel,
			AlertDialog.OnClickListener onOkListener,
			AlertDialog.OnClickListener onCancelListener) {
		log("showAlertDialog: " + title);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		TextView tvMsg = new TextView(context);
		tvMsg.setText(message);
		tvMsg.setGravity(Gravity.CENTER);
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
		
		builder.setView(tvMsg);
		builder.setPositiveButton(ok, onOkListener);
		builder.setNeutralButton(cancel, onCancelListener);
		builder.show();
	}
	
	/**
	 * An instance method, so it needs an SdkManager object. Each recognised type string picks a
	 * fixed package and activity, sends the image file as image/png through a chooser, and shows a
	 * toast if the package isn't installed; any other type does nothing.
	 */
	public void gundamShare(Context context,String type, String imagepath){
	    //委托界面种类
		if(type.equals("qq")){
			// The package is checked first so that startActivity isn't called for a component that
			// can't exist.
			boolean haveInstalled=isAvilible("com.tencent.mobileqq",context); //判断手机是否安装QQ
			if(haveInstalled){
				Uri uri = Uri.fromFile(new File(imagepath));
				Intent intent=new Intent();
	            intent.setComponent(new ComponentName(
	                    "com.tencent.mobileqq",
	                    "com.tencent.mobileqq.activity.JumpActivity"));
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri); 
				intent.setType("image/png");//这里设置图片类型
				Intent chooser = Intent.createChooser(intent, "分享图片");
				context.startActivity(chooser);
			}else{
				Toast.makeText(context.getApplicationContext(), "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
			}
		}else if(type.equals("wechat")){
			boolean haveInstalled=isAvilible("com.tencent.mm",context); //判断手机是否安装微信
			if(haveInstalled){
				Uri uri = Uri.fromFile(new File(imagepath));
				Intent intent=new Intent();
	            intent.setComponent(new ComponentName(
	                    "com.tencent.mm",
	                    "com.tencent.mm.ui.tools.ShareImgUI"));
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri); 
				intent.setType("image/png");//这里设置图片类型
				Intent chooser = Intent.createChooser(intent, "分享图片");
				context.startActivity(chooser);
			}else{
				Toast.makeText(context.getApplicationContext(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			}
		}else if(type.equals("pengyouquan")){
			boolean haveInstalled=isAvilible("com.tencent.mm",context); //判断手机是否安装微信
			if(haveInstalled){
				Uri uri = Uri.fromFile(new File(imagepath));
				Intent intent=new Intent();
	            intent.setComponent(new ComponentName(
	                    "com.tencent.mm",
	                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri); 
				intent.setType("image/png");//这里设置图片类型
				Intent chooser = Intent.createChooser(intent, "分享图片");
				context.startActivity(chooser);
			}else{
				Toast.makeText(context.getApplicationContext(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			}
		}else if(type.equals("weibo")){
			boolean haveInstalled=isAvilible("com.sina.weibo",context); //判断手机是否安装微博
			if(haveInstalled){
				Uri uri = Uri.fromFile(new File(imagepath));
				Intent intent=new Intent();
	            intent.setComponent(new ComponentName(
	                    "com.sina.weibo",
	                    "com.sina.weibo.composerinde.ComposerDispatchActivity"));
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri); 
				intent.setType("image/png");//这里设置图片类型
				Intent chooser = Intent.createChooser(intent, "分享图片");
				context.startActivity(chooser);
			}else{
				Toast.makeText(context.getApplicationContext(), "请先安装微博客户端", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	

	public static int getStatusBarHeight()  
	{  
		int result = 0;  
		Context context = UnityPlayer.currentActivity;
	    // Looks up the system status bar dimension by name and returns 0 pixels when the resource
	    // isn't found.
	    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");  
	    if (resourceId > 0) {     
	            result = context.getResources().getDimensionPixelSize(resourceId);   
	        }   
	    return result;  
	}
	
	 public static void openUrl(String url, String title) {
		log("openUrl:" + url);
	    String action = Intent.ACTION_VIEW;
	    Uri uri = Uri.parse(url);
	    Intent intent = new Intent();
	    intent.setAction(action);
	    intent.setData(uri);
	
	    // When some activity can open the URI, a chooser titled with the given title is shown.
	    if (intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
	        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
	    } else {
	        try {
	            // Without a resolved handler, the plain intent is still tried; a failure is logged
	            // and shown as a toast containing the URL.
	            UnityPlayer.currentActivity.startActivity(new Intent(action, uri));
	        } catch (Exception e) {
	        	log(e.toString());
	        	showToastTips("调用浏览器访问失败." + url);
	        }
	    }
	}
	
	/**
	 * 判断手机是否安装了某个app
	 * 
	 * @param packagename
	 * @return
	 */
	public boolean isAvilible(String packagename, Context context) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		// 判断是否安装
		for (int i = 0; i < packageInfos.size(); i++) {
			// A linear scan over every installed package that compares exact package names; there
			// is no prefix or case-insensitive match.
			if (packageInfos.get(i).packageName.equals(packagename)) {
				return true;
			}
		}
		return false;
	}

    //#######################【游戏手柄】##################################################
    public static void onGamepadState(String type, String name, boolean connecting) {
		
		// The connecting flag is sent as a JSON boolean, unlike button states, which are sent as 1
		// or 0.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("name", name);
		params.put("connecting", connecting);
		callUnity("OnGamepadStateChange", new JSONObject(params).toString());
	}
	
	private static void onButtonState(String key, boolean state) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		// Pressed becomes 1 and released becomes 0.
		params.put("state", state?1:0);
		callUnity("OnGamepadButtonOperation", new JSONObject(params).toString());
	}
	
	/**
	 * Each key method only fixes the key name sent with the state.
	 */
	public static void onKeyUp(boolean state) { onButtonState("KEY_UP", state); }
	public static void onKeyDown(boolean state) { onButtonState("KEY_DOWN", state); }
	public static void onKeyLeft(boolean state) { onButtonState("KEY_LEFT", state); }
	public static void onKeyRight(boolean state) { onButtonState("KEY_RIGHT", state); }
	
	public static void onKeySelect(boolean state) { onButtonState("KEY_SELECT", state); }
	public static void onKeyStart(boolean state) { onButtonState("KEY_START", state); }
	public static void onKeyBack(boolean state) { onButtonState("KEY_BACK", state); }
	public static void onKeyHome(boolean state) { onButtonState("KEY_HOME", state); }
	public static void onKeyMenu(boolean state) { onButtonState("KEY_MENU", state); }
	
	public static void onKeyX(boolean state) { onButtonState("KEY_X", state); }
	public static void onKeyY(boolean state) { onButtonState("KEY_Y", state); }
	public static void onKeyA(boolean state) { onButtonState("KEY_A", state); }
	public static void onKeyB(boolean state) { onButtonState("KEY_B", state); }
	
	public static void onKeyLB(boolean state) { onButtonState("KEY_LB", state); }
	public static void onKeyLT(boolean state) { onButtonState("KEY_LT", state); }
	public static void onKeyRB(boolean state) { onButtonState("KEY_RB", state); }
	public static void onKeyRT(boolean state) { onButtonState("KEY_RT", state); }
	
	public static void onKeyThumbL(boolean state) { onButtonState("KEY_THUMB_L", state); }
	public static void onKeyThumbR(boolean state) { onButtonState("KEY_THUMB_R", state); }
	
	public static void onRockerLeft(float x, float y) { 
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Dead zone: any axis value whose magnitude is below 0.5 is sent as zero, so x of 0.3
		// becomes 0, while -0.7 is passed unchanged.
		params.put("x", Math.abs(x)<0.5?0:x);
		params.put("y", Math.abs(y)<0.5?0:y);
		callUnity("OnGamepadLeftRockerOperation", new JSONObject(params).toString());
	}
	
	public static void onRockerRight(float x, float y) { 
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Uses the same 0.5 dead zone as the left stick.
		params.put("x", Math.abs(x)<0.5?0:x);
		params.put("y", Math.abs(y)<0.5?0:y);
		callUnity("OnGamepadRightRockerOperation", new JSONObject(params).toString());
	}
	
	//################################【联运SDK】#########################################
	
	public static void onStartSpeedNotify(int type, int flag, String desc) {
		// The two integers and the description are copied under keys named like the parameters.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("flag", flag);
		params.put("desc", desc);	
		callUnity("OnStartSpeedNotify", new JSONObject(params).toString());
	}
	
	public static void onQueryKartinNotify(
			String tag, 
			int flag,
			String desc,
			int jump_network,
			
			int jump_signal,
			int jump_router,
			int router_status,
			String router_desc,
			
			int jump_export,
			int export_status,
			String export_desc,
			
			int jump_terminal,
			int terminal_status,
			String terminal_desc,
			
			int jump_proxy,
			int jump_edge,
			
			String signal_desc,
			int signal_status,
			
			int jump_direct,
			int direct_status,
			String direct_desc,
			
			int network_status,
			String network_desc,
			int wifi_num
            ) {
		// Every argument is copied under a key equal to its parameter name, so adding a field
		// means changing both the signature and this map.
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("tag", tag);
		params.put("flag", flag);
		params.put("desc", desc);
		params.put("jump_network", jump_network);
		
		params.put("jump_signal", jump_signal);
		params.put("jump_router", jump_router);
		params.put("router_status", router_status);
		params.put("router_desc", router_desc);
		
		params.put("jump_export", jump_export);
		params.put("export_status", export_status);
		params.put("export_desc", export_desc);
		params.put("jump_terminal", jump_terminal);
		
		params.put("terminal_status", terminal_status);
		params.put("terminal_desc", terminal_desc);
		params.put("jump_proxy", jump_proxy);
		params.put("jump_edge", jump_edge);
		
		params.put("signal_desc", signal_desc);
		params.put("signal_status", signal_status);
		params.put("jump_direct", jump_direct);
		params.put("direct_status", direct_status);
		
		params.put("direct_desc", direct_desc);
		params.put("network_status", network_status);
		params.put("network_desc", network_desc);
		params.put("wifi_num", wifi_num);

		callUnity("OnQueryKartinNotify", new JSONObject(params).toString());
	}
	
	public static void onBatteryChangedNotify(int charging, int level) {
		// Both integers are sent unchanged as JSON numbers.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("charging", charging);
		params.put("level", level);
		callUnity("OnBatteryChangedNotify", new JSONObject(params).toString());
	}
	
	//#####################【sdk回调Unity】###################################
	
	public enum eShareResult{
	    SHARE_SUCCESS(100),
	    SHARE_CANCEL(200),
	    SHARE_NOT_INSTALL_APP(300),
	    SHARE_ERROR(1000),
	    ;
	    
	    private int code;
	    private eShareResult(int code){this.code=code;}
	    public int getCode() {
		return code;
	    }
	};

}
