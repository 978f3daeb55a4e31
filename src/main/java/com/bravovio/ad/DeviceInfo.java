/*
 * Builds and caches a JSON description of the device and app for ad requests. buildDeviceInfo
 * keeps snapshots of four AdConfig values and drops both caches when any of them changes.
 * getDeviceJson runs buildDeviceInfo first and then serves the cached string. All state is static
 * and shared by every caller.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravovio.AdConfig;
import com.bravovio.util.DeviceUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	private static String cachedJson = null;
	private static JSONObject cachedObject = null;
	private static String cachedAid;
	private static String accessToken;
	private static String referrer;
	private static boolean limitAdTracking;
	
	public static String getDeviceJson(Context context) {
		// This runs first so that a changed config value clears cachedJson before the check below;
		// otherwise a stale string would be returned.
		buildDeviceInfo(context);
		if (cachedJson != null) {
			return cachedJson;
		}
		// After the call above, cachedObject is normally already set, so this rebuild is rarely
		// reached.
		if (cachedObject == null) {
			cachedObject = buildDeviceInfo(context);
		}
		cachedJson = cachedObject.toString();
		return cachedJson;
	}
	
	private static void putIfNotEmpty(JSONObject o, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			try {
				o.put(key, value);
			} catch (JSONException e) {
			}
		}
	}
	
	private static void putBoolean(JSONObject o, String key, boolean value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
		}
	}
	
	private static boolean equalsNullable(String a, String b) {
		// Returns true when both are null or both hold the same text; a null compared with a
		// non-null value is unequal.
		return a == null && b == null || a != null && a.equals(b);
	}
	public static JSONObject buildDeviceInfo(Context context) {
		// Drop the cached device info whenever one of the tracked config values changed
		if (!equalsNullable(cachedAid, AdConfig.aid)) {
			cachedAid = AdConfig.aid;
			cachedJson = null;
			cachedObject = null;
		}
		if (!equalsNullable(accessToken, AdConfig.accessToken)) {
			accessToken = AdConfig.accessToken;
			cachedJson = null;
			cachedObject = null;
		}
		if (!equalsNullable(referrer, AdConfig.referrer)) {
			referrer = AdConfig.referrer;
			cachedJson = null;
			cachedObject = null;
		}
		if (limitAdTracking != AdConfig.isLimitAdTracking) {
			limitAdTracking = AdConfig.isLimitAdTracking;
			cachedJson = null;
			cachedObject = null;
		}
		// Only the aid, access token, referrer and limit flag invalidate the cache. Other fields,
		// such as the network type, keep their first-read value until one of those four changes.
		if (cachedObject != null) {
			return cachedObject;
		}
		JSONObject o = new JSONObject();
		// A null or empty value leaves its key out of the object.
		putIfNotEmpty(o, "udid", AdConfig.udid);
		putIfNotEmpty(o, "aid", cachedAid);
		putBoolean(o, "is_limit_ad_tracking", AdConfig.isLimitAdTracking);
		putIfNotEmpty(o, "android_id", AdConfig.androidId);
		putIfNotEmpty(o, "channel", AdConfig.channel);
		putIfNotEmpty(o, "model", Build.MODEL);
		putIfNotEmpty(o, "brand", Build.BRAND);
		putIfNotEmpty(o, "cpu", Build.CPU_ABI);
		putIfNotEmpty(o, "os_version", Build.VERSION.RELEASE);
		putIfNotEmpty(o, "package_name", AdConfig.packageName);
		putIfNotEmpty(o, "app_version", AdConfig.appVersion);
		putIfNotEmpty(o, "carrier", AdConfig.carrier);
		putIfNotEmpty(o, "resolution", AdConfig.resolution);
		// Country and language joined by an underscore, e.g. US_en; the result is never empty, so
		// this key is always present.
		putIfNotEmpty(o, "locale", Locale.getDefault().getCountry() + "_"
				+ Locale.getDefault().getLanguage());
		putIfNotEmpty(o, "network", DeviceUtils.getNetworkType(context));
		putIfNotEmpty(o, "access_token", accessToken);
		putIfNotEmpty(o, "mac", DeviceUtils.getMacAddress(context));
		putIfNotEmpty(o, "imei", DeviceUtils.getImei(context));
		putIfNotEmpty(o, "referrer", referrer);
		cachedObject = o;
		return o;
	}
}
