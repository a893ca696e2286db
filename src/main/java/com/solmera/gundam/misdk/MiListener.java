/*
 * Connects the game's SdkManager event bus to the MiCommplatform SDK. The constructor subscribes
 * this listener to ten events. handleEvent then either answers an event straight back through an
 * SdkManager callback or hands it to a private helper that calls the SDK. The helper reports the
 * SDK's asynchronous result through SdkManager's login, payment or exit callbacks. Login and
 * role-info data are cached in fields, and onCreate must supply the GameActivity before any
 * gamepad event arrives.
 */
package com.solmera.gundam.misdk;

import android.app.Activity;

import com.solmera.sdk.GameActivity;
import com.solmera.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MiListener implements SdkManager.EventListener {
    /**
     * Set only by onCreate and null until then, so a RegisterGamepad or UnregisterGamePad event
     * handled earlier throws NullPointerException.
     */
    private GameActivity gameActivity;
    /**
     * The four role fields, mBalance, mLevel, mServer and mVip, are overwritten together on every
     * RoleInfo event from its balancenum, roleLevel, zoneName and vip keys.
     */
    private int mBalance;
    private int mLevel;
    private String mServer;
    /**
     * mSessionId and mUid keep the last successful login; a failed or cancelled login leaves the
     * earlier values in place.
     */
    private String mSessionId;
    private String mUid;
    private int mVip;

    /**
     * Because registration happens here, events can be dispatched as soon as the instance exists,
     * possibly before onCreate has set gameActivity.
     */
    public MiListener() {
        SdkManager.registerEvent(SdkManager.Event.Init, this);
        SdkManager.registerEvent(SdkManager.Event.Login, this);
        SdkManager.registerEvent(SdkManager.Event.RoleInfo, this);
        SdkManager.registerEvent(SdkManager.Event.Payment, this);
        SdkManager.registerEvent(SdkManager.Event.AccountInfo, this);
        SdkManager.registerEvent(SdkManager.Event.GetCertification, this);
        SdkManager.registerEvent(SdkManager.Event.StartCertification, this);
        SdkManager.registerEvent(SdkManager.Event.UserAgreedPrivacy, this);
        SdkManager.registerEvent(SdkManager.Event.RegisterGamepad, this);
        SdkManager.registerEvent(SdkManager.Event.UnregisterGamePad, this);
    }

    /**
     * Repeats the constructor's event list, so an event added there must also be added here for
     * its subscription to be removed.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        SdkManager.unregisterEvent(SdkManager.Event.Init, this);
        SdkManager.unregisterEvent(SdkManager.Event.Login, this);
        SdkManager.unregisterEvent(SdkManager.Event.RoleInfo, this);
        SdkManager.unregisterEvent(SdkManager.Event.Payment, this);
        SdkManager.unregisterEvent(SdkManager.Event.AccountInfo, this);
        SdkManager.unregisterEvent(SdkManager.Event.GetCertification, this);
        SdkManager.unregisterEvent(SdkManager.Event.StartCertification, this);
        SdkManager.unregisterEvent(SdkManager.Event.UserAgreedPrivacy, this);
        SdkManager.unregisterEvent(SdkManager.Event.RegisterGamepad, this);
        SdkManager.unregisterEvent(SdkManager.Event.UnregisterGamePad, this);
    }

    /**
     * Every key read with getInt or getString is required, and a missing key or wrong type throws
     * JSONException to the caller. Init and GetCertification are answered at once without calling
     * the SDK. Any event without a case here raises IllegalArgumentException.
     */
    public void handleEvent(SdkManager.Event event, JSONObject params) throws JSONException {
        switch (event) {
            case Init:
                SdkManager.onInitSucc();
                return;
            case Login:
                login();
                return;
            case GetCertification:
                SdkManager.onGetCertificationInfo();
                return;
            case StartCertification:
                startCertification();
                return;
            case RoleInfo:
                // For example, {"roleLevel":30,"zoneName":"S1","balancenum":500,"vip":2} sets
                // mLevel to 30, mServer to "S1", mBalance to 500 and mVip to 2.
                roleInfo(params.getInt("roleLevel"), params.getString("zoneName"), params.getInt("balancenum"), params.getInt("vip"));
                return;
            case Payment:
                // "object" holds a nested JSON string with the order id and extra data
                JSONObject orderObject = new JSONObject(params.getString("object"));
                // amount, roleName and roleId come from the outer params, while order_id and ex
                // come from the nested object.
                pay(UnityPlayer.currentActivity, orderObject.getString("order_id"), params.getInt("amount"), params.getString("roleName"), params.getString("roleId"), orderObject.getString("ex"));
                return;
            case AccountInfo:
                SdkManager.setAgeStateByAccountInfo(params);
                return;
            case UserAgreedPrivacy:
                onUserAgreedPrivacy();
                return;
            case RegisterGamepad:
                gameActivity.registerGamepad();
                return;
            case UnregisterGamePad:
                gameActivity.unregisterGamepad();
                return;
            default:
                throw new IllegalArgumentException(event.toString());
        }
    }

    /**
     * Forwards the user's privacy consent to the SDK, using the current Unity activity.
     */
    private void onUserAgreedPrivacy() {
        SdkManager.log("call mi onUserAgreed");
        MiCommplatform.getInstance().onUserAgreed(UnityPlayer.currentActivity);
    }

    /**
     * The result arrives in finishLoginProcess. Code 0 stores the uid and session before reporting
     * success, the in-progress code only logs, -12 reports a cancel, and any other nonzero code
     * reports a failure.
     */
    private void login() {
        MiCommplatform.getInstance().miLogin(UnityPlayer.currentActivity, new OnLoginProcessListener() {
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                SdkManager.log("login result code: " + code);
                if (code != 0) {
                    // -18006: a login is already in progress, -12: cancelled by the user
                    if (code == -18006) {
                        SdkManager.log("登录操作正在进行中");
                        return;
                    } else if (code != -12) {
                        SdkManager.onLoginFailed();
                        return;
                    } else {
                        SdkManager.onLoginCancel();
                        return;
                    }
                } else {
                    mUid = accountInfo.getUid();
                    mSessionId = accountInfo.getSessionId();
                    SdkManager.onLoginSucc(mUid, mSessionId);
                }
            }
        });
    }

    private void roleInfo(int roleLevel, String zoneName, int balancenum, int vip) {
        mServer = zoneName;
        mBalance = balancenum;
        mVip = vip;
        mLevel = roleLevel;
    }

    private void startCertification() {
    }

    /**
     * Builds a MiBuyInfo from the game order id, with the ex string as CP user info, and the
     * amount, then starts miUniPay. The outcome comes back through finishPayProcess.
     */
    private void pay(Activity activity, String gameOrderId, int amount, String roleName, String roleId, String cpUserInfo) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(gameOrderId);
        miBuyInfo.setCpUserInfo(cpUserInfo);
        miBuyInfo.setAmount(amount);
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            public void finishPayProcess(int code) {
                // -18006: a payment is already in progress, -18004: cancelled by the user
                if (code == -18006) {
                    SdkManager.log("getPayStatus " + code + " 购买操作正在进行中");
                } else if (code == 0) {
                    SdkManager.log("getPayStatus " + code + " 支付成功");
                    SdkManager.onPaymentSucc();
                } else if (code == -18004) {
                    SdkManager.log("getPayStatus " + code + " 取消购买");
                    SdkManager.onPaymentCancel();
                } else {
                    SdkManager.log("getPayStatus " + code + " 购买失败");
                    SdkManager.onPaymentCancel();
                }
            }
        });
    }

    /**
     * Must run before any gamepad event is handled.
     */
    public void onCreate(GameActivity activity) {
        gameActivity = activity;
    }

    /**
     * Asks the SDK to exit. Only a callback code of 10001 calls onExitSucc, and any other code
     * reports nothing to SdkManager.
     */
    public void onExit() {
        MiCommplatform.getInstance().miAppExit(UnityPlayer.currentActivity, new OnExitListner() {
            public void onExit(int code) {
                if (code == 10001) {
                    SdkManager.onExitSucc();
                }
            }
        });
    }
}
