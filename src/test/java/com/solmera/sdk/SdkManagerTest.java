/*
 * Drives SdkManager's Unity entry points by name with JSON strings and checks what comes back:
 * messages to Unity, fields kept in MiListener, the age state, calls to the game platform and
 * events handed to registered listeners. Callbacks from the platform side are also called
 * directly, to see which of them need isInited.
 */
package com.solmera.sdk;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.solmera.sdk.SdkManager.Event;
import com.solmera.sdk.SdkManager.UpdateState;
import com.solmera.sdk.SdkManager.eAgeSate;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SdkManagerTest extends GameTestBase {

	@Test
	public void initAnswersOnInitSucc() throws Exception {
		unity("init", "{}");
		// An empty JSON object is enough, and the answer has no message after the method name.
		assertEquals(asList("OnInitSucc "), received());
	}

	@Test
	public void loginSucceedsOnceUntilTheNextLoginOrLogout() throws Exception {
		unity("login", "{}");
		List<String> answers = received();
		assertEquals(1, answers.size());
		// The answer text after the method name is JSON holding accountId and token.
		JSONObject account = new JSONObject(answers.get(0).substring("OnLoginSucc ".length()));
		assertFalse(account.getString("accountId").isEmpty());

		// While a login is held, a platform success callback sends nothing more.
		SdkManager.onLoginSucc("other", "token");
		assertEquals(emptyList(), received());
		unity("login", "{}");
		JSONObject again = new JSONObject(received().get(0).substring("OnLoginSucc ".length()));
		assertEquals(account.getString("accountId"), again.getString("accountId"));
		// A second login keeps the account but brings a new token.
		assertNotEquals(account.getString("token"), again.getString("token"));

		SdkManager.onLogoutSucc();
		SdkManager.onLoginSucc("other", "token");
		// After logout the same callback passes again, with its two arguments as accountId and
		// token.
		assertEquals(asList("OnLogoutSucc ", "OnLoginSucc {\"accountId\":\"other\",\"token\":\"token\"}"), received());
	}

	@Test
	public void loginFailuresFollowMiCodeAndNothingPassesBeforeInit() throws Exception {
		int[] codes = {-12, -18006, -102};
		for (int code : codes) {
			mi.loginCode = code;
			unity("login", "{}");
		}
		// Three codes give only two answers, so one of these codes sends nothing.
		assertEquals(asList("OnLoginCancel ", "OnLoginFailed "), received());

		SdkManager.isInited = false;
		mi.loginCode = 0;
		unity("login", "{}");
		mi.loginCode = -12;
		unity("login", "{}");
		// With isInited false, neither a success nor a failure reaches Unity.
		assertEquals(emptyList(), received());
	}

	@Test
	public void roleInfoIsKeptAndAMissingKeyChangesNothing() throws Exception {
		unity("roleInfo", "{\"roleLevel\":30,\"zoneName\":\"S1\",\"balancenum\":500,\"vip\":3}");
		// This call has no vip key, and the assert after it shows none of its other values were
		// kept either: level stays 30, server S1 and balance 500.
		unity("roleInfo", "{\"roleLevel\":31,\"zoneName\":\"S2\",\"balancenum\":600}");
		for (Object[] field : new Object[][] {{"mLevel", 30}, {"mServer", "S1"}, {"mBalance", 500}, {"mVip", 3}}) {
			assertEquals(field[1], ReflectionHelpers.getField(activity.miListener, (String) field[0]));
		}
	}

	@Test
	public void paymentSendsTheNestedOrderAndAnswersByMiCode() throws Exception {
		// The object field is itself a JSON string; its order_id and ex end up as the platform's
		// order id and user info.
		String order = "{\"object\":\"{\\\"order_id\\\":\\\"A1\\\",\\\"ex\\\":\\\"gift\\\"}\","
				+ "\"amount\":6,\"roleName\":\"Hero\",\"roleId\":\"r1\"}";
		unity("payment", order);
		MiBuyInfo buyInfo = mi.lastBuyInfo;
		assertEquals(asList("A1", "gift", 6), asList(buyInfo.getCpOrderId(), buyInfo.getCpUserInfo(), buyInfo.getAmount()));
		for (int code : new int[] {0, -18004, -18006}) {
			mi.payCode = code;
			unity("payment", order);
		}
		// Four payments are made, yet Unity gets three answers.
		assertEquals(asList("OnPaymentCancel ", "OnPaymentSucc ", "OnPaymentCancel "), received());
	}

	@Test
	public void accountInfoSetsTheAgeStateThatUnityReads() throws Exception {
		unity("accountInfo", "{\"isCertification\":1,\"isAdult\":18}");
		// isCertification 1 with isAdult 18 gives code 4, which getAgeState returns as an int.
		assertEquals(4, unity("getAgeState"));
		unity("getCertificationInfo");
		assertEquals(asList("OnGetCertificationInfo {\"ageState\":\"4\"}"), received());

		// Without certification, or certified but with no isAdult, the state is None.
		unity("accountInfo", "{\"isCertification\":0}");
		assertEquals(eAgeSate.None, SdkManager.ageState);
		unity("accountInfo", "{\"isCertification\":1}");
		assertEquals(eAgeSate.None, SdkManager.ageState);
	}

	@Test
	public void ageStateFollowsAgeBirthdayAndIdCard() {
		// Pairs of age and expected code: 7 gives 1, 8 to 15 give 2, 16 and 17 give 3, 18 gives 4.
		int[][] ageCodes = {{7, 1}, {8, 2}, {15, 2}, {16, 3}, {17, 3}, {18, 4}};
		for (int[] ageCode : ageCodes) {
			SdkManager.setAgeStateByAge(ageCode[0]);
			assertEquals("age " + ageCode[0], ageCode[1], SdkManager.ageState.getCode());
		}
		// A birthday exactly 18 years ago counts as adult, and one day later is under 18.
		SdkManager.setAgeStateByBirthday(yearsAgo(18, 0));
		assertEquals(eAgeSate.Adult, SdkManager.ageState);
		SdkManager.setAgeStateByBirthday(yearsAgo(18, 1));
		assertEquals(eAgeSate.LessThen18, SdkManager.ageState);
		// A birthday in the future is Fake.
		SdkManager.setAgeStateByBirthday(yearsAgo(0, 1));
		assertEquals(eAgeSate.Fake, SdkManager.ageState);
		// The state is set to adult first, so the next assert shows that an unreadable birthday
		// overwrites it with Fake.
		SdkManager.setAgeStateByAge(18);
		SdkManager.setAgeStateByBirthday("unknown");
		assertEquals(eAgeSate.Fake, SdkManager.ageState);

		// A card whose digits after the first six are a birthday 10 years back gives LessThen16;
		// the next two show a 15-digit card judged adult and a 16-digit one judged Fake.
		SdkManager.setAgeStateByIdCard("110101" + yearsAgo(10, 0) + "1234");
		assertEquals(eAgeSate.LessThen16, SdkManager.ageState);
		SdkManager.setAgeStateByIdCard("110101991231123");
		assertEquals(eAgeSate.Adult, SdkManager.ageState);
		SdkManager.setAgeStateByIdCard("1101011990010112");
		assertEquals(eAgeSate.Fake, SdkManager.ageState);
	}

	/** The yyyyMMdd date so many years before today, moved on by days. */
	private static String yearsAgo(int years, int days) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, -years);
		date.add(Calendar.DATE, days);
		// For example, years 18 and days 1 give the day after the date 18 years back, one day
		// short of that 18th birthday.
		return new SimpleDateFormat("yyyyMMdd").format(date.getTime());
	}

	@Test
	public void privacyAgreementReachesMiAndCertificationShowsNothing() throws Exception {
		unity("userAgreedPrivacy");
		assertTrue(mi.userAgreed);
		unity("startCertification");
		// Starting certification sends Unity nothing.
		assertEquals(emptyList(), received());
	}

	@Test
	public void appUpdateAsksListenersOrAnswersUnity() throws Exception {
		unity("checkAppUpdate", "{}");
		unity("startUpdateApp", "{}");
		// With no listener for these events, Unity gets default answers: an app update is needed,
		// and the update start is confirmed.
		assertEquals(asList("OnCheckResUpdate {\"needUpdateApp\":\"true\"}", "OnStartUpdateApp "), received());

		List<Event> handled = new ArrayList<Event>();
		SdkManager.registerEvent(Event.CheckAppUpdate, (event, params) -> handled.add(event));
		SdkManager.registerEvent(Event.StartUpdateApp, (event, params) -> handled.add(event));
		unity("checkAppUpdate", "{}");
		unity("startUpdateApp", "{}");
		// Once listeners exist, each event goes to them instead and Unity gets nothing.
		assertEquals(emptyList(), received());
		assertEquals(asList(Event.CheckAppUpdate, Event.StartUpdateApp), handled);

		unity("beginCheckUpdate");
		// The two calls turn isEndCheckUpdate off and on.
		assertFalse(SdkManager.isEndCheckUpdate);
		unity("endCheckUpdate");
		assertTrue(SdkManager.isEndCheckUpdate);
	}

	@Test
	public void deviceHelpersAnswerUnity() throws Exception {
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("861234567890123");
		shadowOf(telephony).setReadPhoneStatePermission(false);
		// The device id is set, so the empty string here comes from the denied permission alone.
		assertEquals("", unity("getIMEI"));
		shadowOf(telephony).setReadPhoneStatePermission(true);
		assertEquals("861234567890123", unity("getIMEI"));
		shadowOf(telephony).setDeviceId(null);
		// A null id also gives an empty string, not null.
		assertEquals("", unity("getIMEI"));

		unity("copyTextToClipbord", "hello");
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(asList("OnCopySucc "), received());

		// getStatusBarHeight hands back a positive int, boxed by the reflective call.
		assertTrue((int) unity("getStatusBarHeight") > 0);
		unity("showToastTips", "tip");
		assertEquals("tip", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openUrlUsesAChooserOrToastsWhenNothingOpensIt() throws Exception {
		// With activity checks on, starting an intent that nothing can open fails, and openUrl
		// answers with a toast naming the URL.
		shadowOf(activity.getApplication()).checkActivities(true);
		unity("openUrl", "https://example.com/news", "News");
		assertEquals("调用浏览器访问失败.https://example.com/news", ShadowToast.getTextOfLatestToast());

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
		shadowOf(activity.getApplication()).checkActivities(false);
		// Once a browser resolves the view intent, openUrl starts a chooser wrapping it, with the
		// same URL as data.
		unity("openUrl", "https://example.com/news", "News");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(view.getData(), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData());
	}

	@Test
	public void shareTargetsTheInstalledAppOrAsksForIt() {
		new SdkManager().gundamShare(activity, "wechat", "/sdcard/shot.png");
		// Without com.tencent.mm installed, sharing to wechat shows a toast.
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		new SdkManager().gundamShare(activity, "wechat", "/sdcard/shot.png");
		// With the package present, a chooser is started whose inner intent names ShareImgUI and
		// carries the path as a file URI.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
		assertEquals(Uri.parse("file:///sdcard/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void gameEventsReachTheirListeners() throws Exception {
		Object[][] calls = {{"uninit", Event.Uninit}, {"serverInfo", Event.ServerInfo},
				{"createRoleInfo", Event.CreateRoleInfo}, {"chargeRequest", Event.ChargeRequest},
				{"chargeSuccess", Event.ChargeSuccess}, {"reward", Event.Reward}, {"use", Event.UseItem},
				{"purchase", Event.Purchase}, {"missionBegin", Event.MissionBegin},
				{"missionCompleted", Event.MissionCompleted}, {"missionFailed", Event.MissionFailed},
				{"event", Event.Event}, {"share", Event.Share}, {"loginVerifySucc", Event.LoginVerifySucc},
				{"logout", Event.Logout}, {"exit", Event.Exit}, {"onGameInfo", Event.OnGameInfo},
				{"startSpeed", Event.StartSpeed}, {"endSpeed", Event.EndSpeed}, {"stopMNA", Event.StopMNA},
				{"queryKartin", Event.QueryKartin}, {"OnCaptureEnd", Event.OnCaptureEnd}};
		List<String> handled = new ArrayList<String>();
		for (Object[] call : calls) {
			// Each Unity method hands its JSON to the listeners of its own event, and the listener
			// sees a JSONObject whose text equals the string Unity sent.
			SdkManager.registerEvent((Event) call[1], (event, params) -> handled.add(event + " " + params));
			unity((String) call[0], "{\"n\":1}");
			assertEquals(asList(call[1] + " {\"n\":1}"), handled);
			handled.clear();
		}
		// onChargeSuccess reuses the order id stored by the last onChargeRequest, and onPurchase,
		// called by reflection, builds item gem, count 1 and price 6 from that same request.
		SdkManager.onChargeRequest("o1", "gem", "6", "CNY", "mi");
		SdkManager.onChargeSuccess();
		assertEquals("o1", new JSONObject(handled.get(0).substring("ChargeRequest ".length())).getString("orderId"));
		assertEquals("ChargeSuccess {\"orderId\":\"o1\"}", handled.get(1));
		ReflectionHelpers.callStaticMethod(SdkManager.class, "onPurchase");
		JSONObject purchase = new JSONObject(handled.get(2).substring("Purchase ".length()));
		assertEquals("gem 1 6", purchase.get("itemId") + " " + purchase.get("itemNum") + " " + purchase.get("price"));
	}

	@Test
	public void listenersShareOneParseUntilOneThrows() throws Exception {
		List<JSONObject> seen = new ArrayList<JSONObject>();
		SdkManager.EventListener keep = (event, params) -> seen.add(params);
		SdkManager.EventListener throwing = (event, params) -> { throw new JSONException("bad"); };
		SdkManager.registerEvent(Event.Reward, keep);
		SdkManager.registerEvent(Event.Reward, keep);
		unity("reward", "{}");
		// Registering the same listener twice calls it twice, and both calls get the same parsed
		// object.
		assertEquals(2, seen.size());
		assertSame(seen.get(0), seen.get(1));

		SdkManager.unregisterEvent(Event.Reward, keep);
		SdkManager.registerEvent(Event.Reward, throwing);
		SdkManager.registerEvent(Event.Reward, keep);
		seen.clear();
		// No exception from the throwing listener reaches the unity call, and keep still runs
		// once.
		unity("reward", "{}");
		assertEquals(1, seen.size());
	}

	@Test
	public void callbacksBuildTheirMessagesAndKeepTheInitGuard() {
		// With isInited false some callbacks send nothing; the asserted list shows that progress,
		// state, exit-cancel and screenshot get through anyway.
		SdkManager.isInited = false;
		SdkManager.onPaymentSucc();
		SdkManager.onShareFinished(1, 100);
		SdkManager.onLogoutSucc();
		SdkManager.onUpdateAppProgress(0.5f, 2048);
		SdkManager.onChangedStateUpdateApp(UpdateState.FailureUpdate);
		SdkManager.onExitCancled();
		SdkManager.CaptureScreenShot();
		SdkManager.isInited = true;
		// Each callback maps its positional arguments to named JSON keys:
		// onBatteryChangedNotify(1, 80) gives charging 1 and level 80, and progress 0.5 is printed
		// as .5000.
		SdkManager.onShareFinished(1, 100);
		SdkManager.onYybPaySucc("bill", "token", "zone");
		SdkManager.onStartSpeedNotify(2, 3, "addr");
		SdkManager.onBatteryChangedNotify(1, 80);
		assertEquals(asList(
				"OnUpdateAppProgress {\"progress\":\".5000\",\"totalBytes\":\"2048\"}",
				"OnChangedStateUpdateApp {\"state\":\"3\"}",
				"OnExitCancled ",
				"CaptureScreenShot ",
				"OnShareFinished {\"result\":100,\"platform\":1}",
				"OnYybPaySucc {\"zone_id\":\"zone\",\"order_id\":\"token\",\"url\":\"bill\"}",
				"OnStartSpeedNotify {\"flag\":3,\"type\":2,\"desc\":\"addr\"}",
				"OnBatteryChangedNotify {\"level\":80,\"charging\":1}"), received());
	}
}
