// Stand-in for the Xiaomi game-center SDK (sign-in and billing are not rebuilt). It answers at once:
// init finishes, login succeeds with a kept uid and a new session id, payment answers unpaid and
// exit answers confirmed, unless a test's own call has set another code.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    /** A failure code: there is no billing here, so nothing is ever paid. */
    public static final int UNPAID = -1;

    private static final MiCommplatform instance = new MiCommplatform();

    private final String uid = Long.toString(System.currentTimeMillis());
    public int loginCode = 0;
    public int payCode = UNPAID;
    public int exitCode = 10001;
    public boolean userAgreed;
    public MiBuyInfo lastBuyInfo;

    /**
     * appInfo is ignored, so no app id or key is checked, while the real SDK registers the app
     * with them.
     */
    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo account = loginCode == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString()) : null;
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
