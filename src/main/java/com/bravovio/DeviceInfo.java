/*
 * Builds a JSON description of the device and app, caching one object between calls. The cache is
 * dropped only when one of four AdConfig values, aid, accessToken, referrer or the ad-tracking
 * flag, differs from the snapshot kept in the static fields here. Other entries such as udid,
 * network or mac keep the values they had when the object was built.
 */
package com.bravovio;

import android.content.Context;
import android.text.TextUtils;

import com.bravovio.util.DeviceUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	private static String appId;
	private static String accessToken;
	private static String referrer;
	private static boolean limitAdTracking;
	
	private static String cacheKey = null;
	private static JSONObject cachedInfo = null;

	public static JSONObject getDeviceInfo(Context context) {
		if(!equalsNullSafe(appId, AdConfig.aid)) {
			appId = AdConfig.aid; 
			cacheKey = null; 
			cachedInfo = null;
		}

		if(!equalsNullSafe(accessToken, AdConfig.accessToken)) { 
			accessToken = AdConfig.accessToken; 
			cacheKey = null; 
			cachedInfo = null;
		}
		
		if(!equalsNullSafe(referrer, AdConfig.referrer)) { 
			referrer = AdConfig.referrer; 
			cacheKey = null; 
			cachedInfo = null;
		}			
		
		if(limitAdTracking != AdConfig.isLimitAdTracking) { 
			limitAdTracking = AdConfig.isLimitAdTracking; 
			cacheKey = null; 
			cachedInfo = null;
		}
		
		JSONObject out = null;
		// The cached instance itself is returned, so changes a caller makes to it show up in later
		// calls.
		if(cachedInfo != null) {
			out = cachedInfo;
		} else {
			out = new JSONObject();
			
			putStringIfPresent(out, "udid", AdConfig.udid);
			
			putStringIfPresent(out, "aid", appId);
			
			putBoolean(out, "is_limit_ad_tracking", AdConfig.isLimitAdTracking);
			
			putStringIfPresent(out, "android_id", AdConfig.androidId);
		
			putStringIfPresent(out, "channel", AdConfig.channel);
			
			putStringIfPresent(out, "model", android.os.Build.MODEL);
			
			putStringIfPresent(out, "brand", android.os.Build.BRAND);
			
			putStringIfPresent(out, "os_version", android.os.Build.VERSION.RELEASE);
			
			putStringIfPresent(out, "package_name", AdConfig.packageName);
			
			putStringIfPresent(out, "app_version", AdConfig.appVersion);
			
			putStringIfPresent(out, "carrier", AdConfig.carrier);
			
			putStringIfPresent(out, "resolution", AdConfig.resolution);
			
			// Country comes first, so US English gives "US_en"; with no country it is "_en", which
			// is non-empty and still written.
			putStringIfPresent(out, "locale", Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage());
		
			putStringIfPresent(out, "network", DeviceUtils.getNetworkType(context));
			
			putStringIfPresent(out, "access_token", accessToken);
			
			putStringIfPresent(out, "mac", DeviceUtils.getMacAddress(context));
			
			putStringIfPresent(out, "referrer", referrer);
			
			cachedInfo = out;
		}

		return out;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as absent, so such keys are left out rather than
	 * written empty.
	 */
	private static void putStringIfPresent(JSONObject o, String key, String value) {
		if (!TextUtils.isEmpty(value)){
			try {
				o.put(key, value);
			} catch (JSONException e) {
				// ignore
			}
		}
	}
	
	private static void putBoolean(JSONObject o, String key, boolean value) {
		try {
			o.put(key, value);
		} catch (JSONException e){
			// ignore
		}
	}

	/**
	 * Two nulls are equal; a null against a non-null value is unequal in either order, e.g. (null,
	 * "x") and ("x", null) both give false.
	 */
	private static boolean equalsNullSafe(String a, String b) {
		return (a == null && b == null) || a != null && a.equals(b);
	}
}
