/*
 * Hands Unity the telephony device id, or an empty string when the read is denied or no id exists.
 */
package com.solmera.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AppUtils {

	/**
	 * The device id from the TelephonyManager, or "" where the device gives none or the app may
	 * not read it, so that Unity never gets a throw.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			return deviceId == null ? "" : deviceId;
		} catch (SecurityException e) {
			// Only the log keeps the reason, so callers can't tell a denied read from a missing
			// id.
			SdkManager.log("getIMEI: " + e);
			return "";
		}
	}
}
