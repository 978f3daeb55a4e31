/*
 * Reads connectivity from the system's active network info, fetched afresh by each check, and
 * reads the wifi MAC address and the telephony device id.
 */
package com.bravovio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network state and hardware ids as the device reports them.
 */
public class DeviceUtils {

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// No active network, as in airplane mode, counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A connection of any other type, such as mobile data, gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** "wifi" or "mobile"; empty without a connection. */
	public static String getNetworkType(Context context) {
		if (!isNetworkConnected(context)) {
			return "";
		}
		return isWifiConnected(context) ? "wifi" : "mobile";
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/** Null where the system keeps the device id from the app. */
	public static String getImei(Context context) {
		try {
			// Without the needed phone permission this call throws SecurityException, which is
			// turned into null below.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
