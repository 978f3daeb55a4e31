/*
 * Talks to the in-house ad endpoints and keeps a local log of splash shows. Each request builds a
 * JSON body with the device JSON from DeviceInfo, encodes it with PayloadEncoder and enqueues it
 * on RequestDispatcher, which parses the reply into a result class when a callback is given.
 * Splash shows are stored in a SQLite table through a static helper that init must create first.
 * Each splash request sends all stored shows and clears the table once the server answers with
 * success. setupWebView prepares the WebViews that display ads and lets their scripts look up
 * installed packages.
 */
package com.bravovio.ad.vast;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravovio.ad.DeviceInfo;
import com.bravovio.ad.modules.ApiBannerResult;
import com.bravovio.ad.modules.ApiInterstitialResult;
import com.bravovio.ad.modules.ApiSplashesResult;
import com.bravovio.annotations.CalledByNative;
import com.bravovio.image.ImageLoader;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpResult;
import com.bravovio.web.RequestDispatcher;

class AdQxunUtils {
	private static final String HOST = "https://adserver.example";
	/**
	 * Stays null until init runs; the table methods throw IllegalArgumentException while it is
	 * null.
	 */
	private static AdDatabaseHelper db = null;

	/**
	 * Unlike AdTracker.buildPayload, this always writes key and position and skips only video_id,
	 * when videoId is negative. Each field ends with a comma, and the unconditional timestamp
	 * closes the object.
	 */
	private static String buildKeyPayload(Context context, String key,
			int videoId, String position) {
		StringBuilder b = new StringBuilder();
		b.append("{");
		b.append("\"device\":");
		b.append(DeviceInfo.getDeviceJson(context));
		b.append(",");
		b.append("\"key\":\"");
		b.append(key);
		b.append("\",");
		if (videoId >= 0) {
			b.append("\"video_id\":\"");
			b.append(videoId);
			b.append("\",");
		}
		b.append("\"position\":\"");
		b.append(position);
		b.append("\",");
		b.append("\"timestamp\":");
		b.append((int)(System.currentTimeMillis() / 1000));
		b.append("}");
		return b.toString();
	}
	
	private static String buildSplashPayload(Context context, String key,
			boolean isVip, String position) {
		StringBuilder b = new StringBuilder();
		b.append("{");
		b.append("\"device\":");
		b.append(DeviceInfo.getDeviceJson(context));
		b.append(",");
		b.append("\"key\":\"");
		b.append(key);
		b.append("\",");
		b.append("\"is_vip\":");
		b.append(isVip);
		b.append(",");
		b.append("\"position\":\"");
		b.append(position);
		b.append("\",");
		// Stored shows are inlined as a JSON array, oldest first; an empty table yields
		// "shows":[].
		b.append("\"shows\":[");
		appendSplashRecords(b);
		b.append("],");
		b.append("\"timestamp\":");
		b.append((int)(System.currentTimeMillis() / 1000));
		b.append("}");
		return b.toString();
	}
	
	private static class AdDatabaseHelper extends SQLiteOpenHelper {
		private static final int VERSION = 1;
		private static final String DATABASE = "qxunad.db";

		AdDatabaseHelper(Context context) {
			super(context, DATABASE, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// One row per splash show, holding the shown item id and the time in seconds since the
			// epoch.
			db.execSQL("CREATE TABLE splash (_id INTEGER PRIMARY KEY,item_id INTEGER,created_at INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
	
	public static void insertSplashItem(int itemId) {
		if (db == null) {
			throw new IllegalArgumentException("AdDataUtils call init first");
		}
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		ContentValues values = new ContentValues(2);
		values.put("item_id", itemId);
		values.put("created_at", (int)(System.currentTimeMillis() / 1000));
		// "_id" is passed as the null-column hack so SQLite can insert a row even when values is
		// empty.
		sqlDb.insert("splash", "_id", values);
	}
	
	public static void init(Context context) {
		if (db == null) {
			// The application context is stored so the static helper does not hold on to an
			// Activity.
			db = new AdDatabaseHelper(context.getApplicationContext());
		}
	}
	
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
	public static void setupWebView(Context context, WebView web) {
		if (web == null) {
			return;
		}
		web.setWebChromeClient(new WebChromeClient() {});
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
		// Cache files go in the app cache directory with no size limit.
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setAllowFileAccess(true);
		web.setDrawingCacheEnabled(true);
		// Page scripts reach AdJsInterface through the name given here.
		web.addJavascriptInterface(new AdJsInterface(context), "kankan");
	}
	
	private static class AdJsInterface {
		private Context context;
		
		public AdJsInterface(Context context) {
			this.context = context;
		}
		
		@SuppressLint("DefaultLocale")
		@CalledByNative
		@JavascriptInterface
		public String _getPackageInfo(String packageName) {
			// The result stays {} when the package is not installed, because NameNotFoundException
			// is caught and ignored.
			String result = "{}";
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
				if (info != null) {
					// First-install and last-update times are read only on Gingerbread and later;
					// earlier releases get the three basic fields.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						result = String.format("{\"package_name\":\"%s\",\"version_name\":\"%s\",\"version_code\":%d,\"first_install\":%d,\"last_update\":%d}",
								info.packageName, info.versionName, info.versionCode, info.firstInstallTime, info.lastUpdateTime);
					} else {
						result = String.format("{\"package_name\":\"%s\",\"version_name\":\"%s\",\"version_code\":%d}",
								info.packageName, info.versionName, info.versionCode);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			return result;
		}
		
	}
	
	public static void requestBanner(Context context, String key,
			int videoId, String position, HttpCallback listener) {
		String payload = AdQxunUtils.buildKeyPayload(context, key, videoId, position);
		HttpRequest req = HttpRequest.create(HOST + "/api/inhouse/banner/request")
				.setBody(PayloadEncoder.encode(payload));
		RequestDispatcher.enqueue(req, ApiBannerResult.class,
				listener, 0, null);
	}

	public static void reportInterstitialShow(Context context, String key,
			String position) {
		// videoId -1 keeps video_id out of the body, and the report has no callback.
		String payload = AdQxunUtils.buildKeyPayload(context, key, -1, position);
		HttpRequest req = HttpRequest.create(
				HOST + "/api/inhouse/interstitial_ad/show_track").setBody(
				PayloadEncoder.encode(payload));
		RequestDispatcher.enqueue(req, null, (HttpCallback) null, 0, null);
	}
	
	public static void requestSplashes(final Context context, String key,
			boolean isVip, String position, final HttpCallback listener) {
		// init is called here so splash requests work without an earlier init;
		// appendSplashRecords, reached from the payload builder, needs it.
		AdQxunUtils.init(context);
		String payload = AdQxunUtils.buildSplashPayload(context, key, isVip, position);
		HttpRequest req = HttpRequest.create(HOST + "/api/splashes")
				.setBody(PayloadEncoder.encode(payload));
		RequestDispatcher.enqueue(req, ApiSplashesResult.class,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResult response) {
						if (response != null && response.data instanceof ApiSplashesResult) {
							ApiSplashesResult data = (ApiSplashesResult)response.data;
							if ("success".equals(data.status)) {
								// The table is cleared only on success, so shows survive a failed
								// or rejected request and are sent again next time.
								clearSplashes();
								if (listener != null) {
									listener.onResponse(response);
								} else {
									// cache images
									if (data.items != null) {
										// With no listener, the response is used only to preload
										// each item's image through ImageLoader.
										for (ApiSplashesResult.TCApiSplashesResultItem item : data.items) {
											if (item != null) {
												ImageLoader.load(item.imageUrl);
											}
										}
									}
								}
							}
						}
					}
		}, 0, null);
	}

	private static void appendSplashRecords(StringBuilder b) {
		if (db == null) {
			throw new IllegalArgumentException("AdDataUtils call init first");
		}
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		Cursor cursor = sqlDb.query("splash", null, null, null, null, null, "created_at ASC");
		int idxItemId = cursor.getColumnIndex("item_id");
		int idxCreatedAt = cursor.getColumnIndex("created_at");
		while (cursor.moveToNext()) {
			b.append("{");
			b.append("\"item_id\":");
			b.append(cursor.getInt(idxItemId));
			b.append(",");
			b.append("\"created_at\":");
			b.append(cursor.getInt(idxCreatedAt));
			b.append("}");
			// A comma separates records, and isLast keeps one off the final record.
			if (!cursor.isLast()) {
				b.append(",");
			}
		}
		cursor.close();
	}

	private static void clearSplashes() {
		if (db == null) {
			throw new IllegalArgumentException("AdDataUtils call init first");
		}
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		sqlDb.delete("splash", null, null);
	}

	public static void requestInterstitial(Context context, String key,
			int videoId, String position, HttpCallback listener) {
		String payload = AdQxunUtils.buildKeyPayload(context, key, videoId, position);
		// Uses the same key payload as requestBanner, but the reply is parsed as
		// ApiInterstitialResult.
		HttpRequest req = HttpRequest.create(HOST + "/api/inhouse/interstitial_ad2/request")
				.setBody(PayloadEncoder.encode(payload));
		RequestDispatcher.enqueue(req, ApiInterstitialResult.class,
				listener, 0, null);
	}
}
