/*
 * Application subclass that, at process start, runs the ProxyApplication game setup and then
 * starts Mi SDK initialization with app info it builds here.
 */
package com.solmera.gundam.mi;

import android.app.Application;

import com.ijiami.ProxyApplication;
import com.solmera.sdk.SdkManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;

import java.util.List;

public class MiAppApplication extends Application {
	static final String mAppId = "YOUR_MI_APP_ID";
    static final String mAppKey = "YOUR_MI_APP_KEY";
	/**
	 * Static so other classes can read it after onCreate; it stays null until then.
	 */
	public static MiAppInfo appInfo;

	@Override
	public void onCreate() {
		// Runs before super.onCreate, so this setup comes first.
		new ProxyApplication().initGame(this);
		super.onCreate();

		appInfo = new MiAppInfo();
		appInfo.setAppId(mAppId);
		appInfo.setAppKey(mAppKey);
		appInfo.setAppType(MiAppType.online);
		MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
			@Override
			public void finishInitProcess(List<String> list, int code) {
				SdkManager.log("init success");
				SdkManager.isInited = true;
			}

			// Nothing is done when the Mi splash ends.
			@Override
			public void onMiSplashEnd() {
			}
		});
	}
}
