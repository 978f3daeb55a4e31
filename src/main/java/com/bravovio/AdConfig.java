package com.bravovio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.bravovio.tcclick.TCClick;

import java.io.File;

/**
 * The SDK's view of the app and the device, filled by init at start; the network and media fields
 * are kept up to date by BaseApplication's receivers.
 */
public class AdConfig {

	public static String packageName;
	public static String appVersion;
	public static String channel;
	public static String udid;
	/** Advertising id and its opt-out; nothing here can read them. */
	public static String aid;
	public static boolean isLimitAdTracking;
	public static String androidId;
	public static String accessToken;
	public static String referrer;
	public static String osVersion;
	public static String carrier;
	public static String resolution;

	public static String network;
	public static boolean networkConnected;
	public static boolean wifiConnected;

	/** Folders end with "/"; storagePath is the one on external storage. */
	public static String internalStorageDir;
	public static String externalStorageDir;
	public static boolean useInternalStorage;
	public static String storagePath;
	public static boolean mediaMounted;
	/** Root of the ad media cache; testBaseUrl when useTestUrl. */
	public static String baseUrl;
	public static String testBaseUrl;
	public static boolean useTestUrl;

	public static void init(Context context, String appKey, String appSecret) {
		packageName = context.getPackageName();
		try {
			appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		osVersion = Build.VERSION.RELEASE;
		carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		resolution = metrics.widthPixels + "x" + metrics.heightPixels;

		internalStorageDir = context.getFilesDir().getAbsolutePath() + "/";
		File external = context.getExternalFilesDir(null);
		useInternalStorage = external == null;
		externalStorageDir = useInternalStorage ? internalStorageDir : external.getAbsolutePath() + "/";
		storagePath = externalStorageDir;
		baseUrl = externalStorageDir;
		mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void setUdid(String udid) {
		AdConfig.udid = udid;
	}

	/** Keeps the install referrer for the device JSON and the click stats. */
	public static void saveReferrer(Context context, String referrer) {
		AdConfig.referrer = referrer;
		TCClick.setReferrer(context, referrer);
	}
}
