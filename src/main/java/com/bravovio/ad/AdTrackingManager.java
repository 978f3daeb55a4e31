/*
 * Records ad requests, shows, clicks and usage in per-site SQLite databases and reports them to
 * the ad server in batches. refreshAds opens the database for a site id (null selects the default
 * one) and restores any cached sites configuration. It then posts a report built from up to 100
 * oldest rows of each table and requests the video file list. Building the report flags those rows
 * uploaded=1; a successful reply deletes flagged rows and applies the new configuration, while a
 * failed one clears every flag so the rows go out again. Inserts write only when a helper for the
 * id already exists.
 */
package com.bravovio.ad;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bravovio.ad.vast.MediaFileCache;
import com.bravovio.ad.modules.ApiNativeAdsResult;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.ad.modules.ApiVideoFiles;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.util.PrefStore;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpResult;
import com.bravovio.web.RequestDispatcher;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTrackingManager {
	/**
	 * Helper for the null (default) site id, created once by initDefaultDb.
	 */
	private static AdStatsDbHelper dbHelper;
	/**
	 * Helpers keyed by site id; entries are only ever added, so a helper once stored is kept for
	 * the rest of the process.
	 */
	private static HashMap<String, AdStatsDbHelper> dbHelpersBySite;

	/**
	 * Builds the video file request body by hand: device info, key, and a timestamp in whole
	 * seconds. A null id falls back to the TCAD_ID application meta-data value, or to an empty key
	 * when the package lookup fails.
	 */
	public static String buildBasicPayload(Context context, String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// device
		sb.append("\"device\":");
		sb.append(DeviceInfo.getDeviceJson(context));
		sb.append(",");

		// key
		sb.append("\"key\":");
		sb.append("\"");
		if (id == null) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				id = appInfo.metaData.getString("TCAD_ID");
			} catch (PackageManager.NameNotFoundException e) {
				id = "";
			}
		}
		sb.append(id);
		sb.append("\",");

		// timestamp
		sb.append("\"timestamp\":");
		// Milliseconds divided by 1000 and cast to int, so for example 5500 ms becomes 5.
		sb.append((int) (System.currentTimeMillis() / 1000));

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Builds the report body. Unlike buildBasicPayload, the key is set to empty before the
	 * meta-data lookup, and the four arrays are filled from the database for id. Each append call
	 * also flags the rows it wrote as uploaded, so calling this changes stored data.
	 */
	public static String buildReportPayload(Context context, String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// device
		sb.append("\"device\":");
		sb.append(DeviceInfo.getDeviceJson(context));
		sb.append(",");

		// key
		sb.append("\"key\":");
		sb.append("\"");
		String key;
		if (id == null) {
			key = "";
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				key = appInfo.metaData.getString("TCAD_ID");
			} catch (PackageManager.NameNotFoundException e) {
			}
		} else {
			key = id;
		}
		sb.append(key);
		sb.append("\",");

		// the records below are read from the database registered for id
		// requests
		sb.append("\"requests\":[");
		// With no helper for id the array stays empty, giving "requests":[].
		appendRequests(id, sb);
		sb.append("],");

		// shows
		sb.append("\"shows\":[");
		appendShows(id, sb);
		sb.append("],");

		// clicks
		sb.append("\"clicks\":[");
		appendClicks(id, sb);
		sb.append("],");

		// used
		sb.append("\"used\":[");
		appendUsed(id, sb);
		sb.append("],");

		// timestamp
		sb.append("\"timestamp\":");
		sb.append((int) (System.currentTimeMillis() / 1000));

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Body for a click track: device info, the native ad id quoted exactly as given, and the
	 * timestamp in seconds.
	 */
	private static String buildTrackPayload(Context context, String nativeAdId) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// device
		sb.append("\"device\":");
		sb.append(DeviceInfo.getDeviceJson(context));
		sb.append(",");

		// id
		sb.append("\"id\":");
		sb.append("\"");
		sb.append(nativeAdId);
		sb.append("\",");

		// timestamp
		sb.append("\"timestamp\":");
		sb.append((int) (System.currentTimeMillis() / 1000));

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Runs its body only until the default helper exists. It sets the AdManager context and
	 * creates the helper on tcad.db. If a sites reply was saved earlier under sites_result_pref,
	 * it applies that reply at once, so a configuration is in place before any network reply.
	 */
	private static void initDefaultDb(Context context) {
		if (dbHelper == null) {
			AdManager.setContext(context.getApplicationContext());
			if (dbHelper == null) {
				dbHelper = new AdStatsDbHelper(context.getApplicationContext(),
						"tcad.db");
			}
			String sitesRes = PrefStore.getString(
					"sites_result_pref", null);
			if (sitesRes != null) {
				AdManager.setConfig(null, new ApiSitesResult(sitesRes));
			}
		}
	}

	/**
	 * Per-site counterpart of initDefaultDb. The site id prefixes both the database file and the
	 * preference key, so id "abc" uses abctcad.db and abcsites_result_pref. A null id is ignored
	 * here because initDefaultDb handles the default site.
	 */
	private static void openSiteDb(Context context, String id) {
		if (id == null) {
			return;
		}
		if (dbHelpersBySite == null) {
			dbHelpersBySite = new HashMap<String, AdTrackingManager.AdStatsDbHelper>();
		}
		AdStatsDbHelper helper = dbHelpersBySite.get(id);
		if (helper == null) {
			AdManager.setContext(context.getApplicationContext());
			helper = new AdStatsDbHelper(context.getApplicationContext(), id
					+ "tcad.db");
			dbHelpersBySite.put(id, helper);
			String sitesRes = PrefStore.getString(id
					+ "sites_result_pref", null);
			if (sitesRes != null) {
				AdManager.setConfig(id, new ApiSitesResult(sitesRes));
			}
		}
	}

	/**
	 * Returns the helper for id, or null when it has not been opened; every insert, append, reset
	 * and delete method treats null as nothing to do.
	 */
	private static AdStatsDbHelper getDbHelper(String id) {
		if (id == null) {
			return dbHelper;
		}
		if (dbHelpersBySite == null) {
			return null;
		}
		AdStatsDbHelper helper = dbHelpersBySite.get(id);
		if (helper == null) {
			return null;
		}
		return helper;
	}

	/**
	 * Same lookup as getDbHelper, reduced to a boolean; refreshAds uses it as its run-once guard.
	 */
	private static boolean hasDbHelper(String id) {
		if (id == null) {
			return dbHelper != null;
		}
		if (dbHelpersBySite == null) {
			return false;
		}
		AdStatsDbHelper helper = dbHelpersBySite.get(id);
		return helper != null;
	}

	/**
	 * Runs once per site id per process: after the first call the helper exists and later calls
	 * return at once, so the report and video list are fetched only that first time. The helper is
	 * opened before fetchSitesAndVideos because building the report reads from it.
	 */
	public static void refreshAds(final Context context, final String id) {
		if (hasDbHelper(id)) {
			return;
		}
		if (id == null) {
			initDefaultDb(context);
		} else {
			openSiteDb(context, id);
		}
		fetchSitesAndVideos(context, id);
	}
	/**
	 * Queues two serial POSTs. The report body is built on the calling thread, and its rows are
	 * flagged uploaded, before the request is even queued.
	 */
	private static void fetchSitesAndVideos(final Context context, final String id) {
		RequestDispatcher.enqueue(
				HttpRequest.post(
						"https://ads.example/api/sites")
						.setBody(PayloadEncoder.encode(buildReportPayload(context, id)))
						.setSerialProcess(true), ApiSitesResult.class, new HttpCallback() {

					@Override
					public void onResponse(HttpResult response) {
						if (response != null
								&& response.data instanceof ApiSitesResult) {
							ApiSitesResult result = (ApiSitesResult) response.data;
							// On success the reply is saved for the next start, the flagged rows
							// are deleted, and the configuration is applied. Rows recorded after
							// the body was built still have uploaded=0 and survive the delete.
							saveSitesResult(id, result);
							deleteUploaded(id);
							AdManager.setConfig(id, result);
						} else {
							// upload failed, keep the records for the next report
							resetUploaded(id);
						}
					}
				}, 0, null);
		RequestDispatcher.enqueue(
				HttpRequest.post(
						"https://ads.example/api/app/video/files")
						.setBody(PayloadEncoder.encode(buildBasicPayload(context, id)))
						.setSerialProcess(true), ApiVideoFiles.class, new HttpCallback() {

					@Override
					public void onResponse(HttpResult response) {
						if (response != null
								&& response.data instanceof ApiVideoFiles) {
							ApiVideoFiles result = (ApiVideoFiles) response.data;
							// Each listed file is handed to MediaFileCache under its key; a null
							// or wrongly typed reply downloads nothing.
							for (ApiVideoFiles.VideoFile f : result.files) {
								MediaFileCache.downloadFile(f.url, f.key);
							}
						}
					}
				}, 0, null);
	}
	
	/**
	 * Posts a native ad query built with JSONObject. Each optional filter is sent only when
	 * non-empty, and the caller's callback receives the ApiNativeAdsResult reply.
	 */
	public static void requestNativeAds(final Context context, final String id,
			final String type, final String order, final String tag,
			final String area, final String year, final String position,
			final HttpCallback callback) {
		JSONObject root = new JSONObject();
		// device
		try {
			root.put("device", DeviceInfo.buildDeviceInfo(context));
			// JSONObject.put with a null value removes the name, so a null id leaves out the key
			// field.
			root.put("key", id);
			if (!TextUtils.isEmpty(type)) {
				root.put("type", type);
			}
			if (!TextUtils.isEmpty(order)) {
				root.put("order", order);
			}
			if (!TextUtils.isEmpty(tag)) {
				root.put("tag", tag);
			}
			if (!TextUtils.isEmpty(area)) {
				root.put("area", area);
			}
			if (!TextUtils.isEmpty(year)) {
				root.put("year", year);
			}
			if (!TextUtils.isEmpty(position)) {
				root.put("position", position);
			}
			root.put("timestamp", (int) (System.currentTimeMillis() / 1000));
		} catch (JSONException e) {
		}
		RequestDispatcher.enqueue(
				HttpRequest.post(
						"https://ads.example/api/nativeAds")
						.setBody(PayloadEncoder.encode(root.toString())), ApiNativeAdsResult.class,
				callback, 0, null);
	}

	/**
	 * Fire-and-forget: with no result class and no callback, the reply is never read.
	 */
	public static void trackClick(Context context, String nativeAdId) {
		RequestDispatcher.enqueue(
				HttpRequest.post(
						"https://ads.example/api/nativeAds/click_track")
						.setBody(PayloadEncoder.encode(buildTrackPayload(context, nativeAdId)))
						.setSerialProcess(true), null, (HttpCallback) null, 0, null);
	}

	/**
	 * Clears the uploaded flag on every row of all four tables, including rows that were never
	 * flagged, so the next report resends the same oldest rows.
	 */
	public static void resetUploaded(String id) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues(1);
			values.put("uploaded", 0);
			db.update(DB_AD_REQUEST, values, null, null);
			ContentValues values2 = new ContentValues(1);
			values2.put("uploaded", 0);
			db.update(DB_AD_SHOW, values2, null, null);
			ContentValues values3 = new ContentValues(1);
			values3.put("uploaded", 0);
			db.update(DB_AD_CLICK, values3, null, null);
			ContentValues values4 = new ContentValues(1);
			values4.put("uploaded", 0);
			db.update(DB_AD_USED, values4, null, null);
		}
	}

	/**
	 * Stores the reply under the same per-site preference key that initDefaultDb and openSiteDb
	 * read on the next start; a null result is not stored.
	 */
	private static void saveSitesResult(String id, ApiSitesResult result) {
		if (result != null) {
			if (id == null) {
				PrefStore.putString("sites_result_pref",
						result.toJsonString());
			} else {
				PrefStore.putString(id + "sites_result_pref",
						result.toJsonString());
			}
		}
	}

	/**
	 * Deletes only rows flagged uploaded=1 in each table. It runs after a successful report; a
	 * failed report calls resetUploaded instead.
	 */
	public static void deleteUploaded(String id) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(DB_AD_REQUEST, "uploaded=1", null);
			db.delete(DB_AD_SHOW, "uploaded=1", null);
			db.delete(DB_AD_CLICK, "uploaded=1", null);
			db.delete(DB_AD_USED, "uploaded=1", null);
		}
	}

	/**
	 * Runs a statement and ignores SQLException, so dropping a table that does not exist does not
	 * stop the upgrade.
	 */
	private static void execSafe(SQLiteDatabase db, String sql) {
		if (db != null) {
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Table names shared by the inserts, the report builders and the schema in AdStatsDbHelper.
	 */
	private static final String DB_AD_REQUEST = "ad_request";
	private static final String DB_AD_SHOW = "ad_show";
	private static final String DB_AD_CLICK = "ad_click";
	private static final String DB_AD_USED = "ad_used";

	/**
	 * Logs one ad request outcome, with success stored as 1 or 0 and uploaded=0 so the next report
	 * picks it up. Without an opened helper for id the record is not written.
	 */
	public static void insertRequest(String id, String vendor, int type,
			String position, boolean success) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues(6);
			values.put("vendor", vendor);
			values.put("type", type);
			values.put("position", position);
			values.put("success", success ? 1 : 0);
			values.put("created_at", (int) (System.currentTimeMillis() / 1000));
			values.put("uploaded", 0);
			db.insert(DB_AD_REQUEST, "_id", values);
		}
	}

	/**
	 * Appends the oldest 100 rows as JSON objects ordered by created_at, then flags those rows
	 * uploaded=1. Text values are written between quotes exactly as read.
	 */
	private static void appendRequests(String id, StringBuilder sb) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(DB_AD_REQUEST, null, null, null, null,
					null, "created_at ASC", "100");
			// Column indexes are resolved once before the loop, and the fields are written in a
			// fixed order.
			int vendorPos = cursor.getColumnIndex("vendor");
			int typePos = cursor.getColumnIndex("type");
			int positionPos = cursor.getColumnIndex("position");
			int successPos = cursor.getColumnIndex("success");
			int createdPos = cursor.getColumnIndex("created_at");
			while (cursor.moveToNext()) {
				sb.append("{");
				sb.append("\"vendor\":");
				sb.append("\"").append(cursor.getString(vendorPos)).append("\"");
				sb.append(",");
				sb.append("\"type\":");
				sb.append(cursor.getInt(typePos));
				sb.append(",");
				sb.append("\"position\":");
				sb.append("\"").append(cursor.getString(positionPos))
						.append("\"");
				sb.append(",");
				sb.append("\"success\":");
				sb.append(cursor.getInt(successPos));
				sb.append(",");
				sb.append("\"created_at\":");
				sb.append(cursor.getInt(createdPos));
				sb.append("}");
				// The comma goes between objects and never after the last one; an empty table
				// appends nothing, leaving an empty array.
				if (!cursor.isLast()) {
					sb.append(",");
				}
			}
			cursor.close();
			ContentValues values = new ContentValues(1);
			values.put("uploaded", 1);
			// Flags rows through a subquery that uses the same created_at order and limit of 100
			// as the query above, so deleteUploaded or resetUploaded can act on them once the
			// reply arrives.
			db.update(DB_AD_REQUEST, values, "_id IN (SELECT _id FROM " + DB_AD_REQUEST
					+ " ORDER BY created_at ASC LIMIT 100)", null);
		}
	}

	/**
	 * A show without an item: -1 is stored as item_id and reported as "id":-1.
	 */
	public static void insertShow(String id, String vendor, int type,
			String position) {
		insertShowWithItem(id, vendor, type, position, -1);
	}

	/**
	 * Same row shape as insertRequest, with item_id in place of success.
	 */
	public static void insertShowWithItem(String id, String vendor, int type,
			String position, int itemId) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues(6);
			values.put("vendor", vendor);
			values.put("type", type);
			values.put("position", position);
			values.put("item_id", itemId);
			values.put("created_at", (int) (System.currentTimeMillis() / 1000));
			values.put("uploaded", 0);
			db.insert(DB_AD_SHOW, "_id", values);
		}
	}

	/**
	 * Same batching and flagging as appendRequests, on ad_show; item_id is reported under the name
	 * id.
	 */
	private static void appendShows(String id, StringBuilder sb) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(DB_AD_SHOW, null, null, null, null, null,
					"created_at ASC", "100");
			int vendorPos = cursor.getColumnIndex("vendor");
			int typePos = cursor.getColumnIndex("type");
			int positionPos = cursor.getColumnIndex("position");
			int itemIdPos = cursor.getColumnIndex("item_id");
			int createdPos = cursor.getColumnIndex("created_at");
			while (cursor.moveToNext()) {
				sb.append("{");
				sb.append("\"vendor\":");
				sb.append("\"").append(cursor.getString(vendorPos)).append("\"");
				sb.append(",");
				sb.append("\"type\":");
				sb.append(cursor.getInt(typePos));
				sb.append(",");
				sb.append("\"position\":");
				sb.append("\"").append(cursor.getString(positionPos))
						.append("\"");
				sb.append(",");
				sb.append("\"id\":");
				sb.append(cursor.getInt(itemIdPos));
				sb.append(",");
				sb.append("\"created_at\":");
				sb.append(cursor.getInt(createdPos));
				sb.append("}");
				if (!cursor.isLast()) {
					sb.append(",");
				}
			}
			cursor.close();
			ContentValues values = new ContentValues(1);
			values.put("uploaded", 1);
			db.update(DB_AD_SHOW, values, "_id IN (SELECT _id FROM " + DB_AD_SHOW
					+ " ORDER BY created_at ASC LIMIT 100)", null);
		}
	}

	/**
	 * A click without an item, recorded with item_id -1.
	 */
	public static void insertClick(String id, String vendor, int type,
			String position) {
		insertClickWithItem(id, vendor, type, position, -1);
	}

	public static void insertClickWithItem(String id, String vendor, int type,
			String position, int itemId) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues(6);
			values.put("vendor", vendor);
			values.put("type", type);
			values.put("position", position);
			values.put("item_id", itemId);
			values.put("created_at", (int) (System.currentTimeMillis() / 1000));
			values.put("uploaded", 0);
			db.insert(DB_AD_CLICK, "_id", values);
		}
	}

	/**
	 * Mirror of appendShows for ad_click, including the oldest-100 limit and the uploaded flag.
	 */
	private static void appendClicks(String id, StringBuilder sb) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(DB_AD_CLICK, null, null, null, null, null,
					"created_at ASC", "100");
			int vendorPos = cursor.getColumnIndex("vendor");
			int typePos = cursor.getColumnIndex("type");
			int positionPos = cursor.getColumnIndex("position");
			int itemIdPos = cursor.getColumnIndex("item_id");
			int createdPos = cursor.getColumnIndex("created_at");
			while (cursor.moveToNext()) {
				sb.append("{");
				sb.append("\"vendor\":");
				sb.append("\"").append(cursor.getString(vendorPos)).append("\"");
				sb.append(",");
				sb.append("\"type\":");
				sb.append(cursor.getInt(typePos));
				sb.append(",");
				sb.append("\"position\":");
				sb.append("\"").append(cursor.getString(positionPos))
						.append("\"");
				sb.append(",");
				sb.append("\"id\":");
				sb.append(cursor.getInt(itemIdPos));
				sb.append(",");
				sb.append("\"created_at\":");
				sb.append(cursor.getInt(createdPos));
				sb.append("}");
				if (!cursor.isLast()) {
					sb.append(",");
				}
			}
			cursor.close();
			ContentValues values = new ContentValues(1);
			values.put("uploaded", 1);
			db.update(DB_AD_CLICK, values, "_id IN (SELECT _id FROM " + DB_AD_CLICK
					+ " ORDER BY created_at ASC LIMIT 100)", null);
		}
	}

	/**
	 * Records ad usage: isPre is stored as 1 or 0, and position and state as given. Unlike the
	 * other tables, this one has no vendor column.
	 */
	public static void insertUsed(String id, int type, boolean isPre,
			String position, int state) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues(6);
			values.put("type", type);
			values.put("is_pre", isPre ? 1 : 0);
			values.put("position", position);
			values.put("state", state);
			values.put("created_at", (int) (System.currentTimeMillis() / 1000));
			values.put("uploaded", 0);
			db.insert(DB_AD_USED, "_id", values);
		}
	}

	private static void appendUsed(String id, StringBuilder sb) {
		AdStatsDbHelper helper = getDbHelper(id);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(DB_AD_USED, null, null, null, null, null,
					"created_at ASC", "100");
			int typePos = cursor.getColumnIndex("type");
			int isPrePos = cursor.getColumnIndex("is_pre");
			int positionPos = cursor.getColumnIndex("position");
			int statePos = cursor.getColumnIndex("state");
			int createdPos = cursor.getColumnIndex("created_at");
			while (cursor.moveToNext()) {
				sb.append("{");
				sb.append("\"type\":");
				sb.append(cursor.getInt(typePos));
				sb.append(",");
				sb.append("\"is_pre\":");
				// is_pre becomes a JSON boolean: a stored 1 gives true and any other value false,
				// while success in requests stays a number.
				sb.append(cursor.getInt(isPrePos) == 1);
				sb.append(",");
				sb.append("\"position\":");
				sb.append("\"").append(cursor.getString(positionPos))
						.append("\"");
				sb.append(",");
				sb.append("\"state\":");
				sb.append(cursor.getInt(statePos));
				sb.append(",");
				sb.append("\"created_at\":");
				sb.append(cursor.getInt(createdPos));
				sb.append("}");
				if (!cursor.isLast()) {
					sb.append(",");
				}
			}
			cursor.close();
			ContentValues values = new ContentValues(1);
			values.put("uploaded", 1);
			db.update(DB_AD_USED, values, "_id IN (SELECT _id FROM " + DB_AD_USED
					+ " ORDER BY created_at ASC LIMIT 100)", null);
		}
	}

	/**
	 * Schema for one stats database. Every table has an integer _id key, a created_at time in
	 * seconds, and an uploaded flag that the report cycle sets and clears.
	 */
	private static class AdStatsDbHelper extends SQLiteOpenHelper {

		AdStatsDbHelper(Context context, String dbName) {
			// Schema version 4; opening a database stored under a lower version makes
			// SQLiteOpenHelper call onUpgrade with that old version.
			super(context, dbName, null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE "
					+ DB_AD_REQUEST
					+ " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "vendor TEXT,"
					+ "type INTEGER,"
					+ "position TEXT,"
					+ "success INTEGER,"
					+ "created_at INTEGER,"
					+ "uploaded INTEGER"
					+ ");"
					);
			db.execSQL("CREATE TABLE "
					+ DB_AD_SHOW
					+ " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "vendor TEXT,"
					+ "type INTEGER,"
					+ "position TEXT,"
					+ "item_id INTEGER,"
					+ "created_at INTEGER,"
					+ "uploaded INTEGER"
					+ ");"
					);
			db.execSQL("CREATE TABLE "
					+ DB_AD_CLICK
					+ " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "vendor TEXT,"
					+ "type INTEGER,"
					+ "position TEXT,"
					+ "item_id INTEGER,"
					+ "created_at INTEGER,"
					+ "uploaded INTEGER"
					+ ");"
					);
			db.execSQL("CREATE TABLE "
					+ DB_AD_USED
					+ " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "type INTEGER,"
					+ "is_pre INTEGER,"
					+ "position TEXT,"
					+ "state INTEGER,"
					+ "created_at INTEGER,"
					+ "uploaded INTEGER"
					+ ");"
					);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Versions 1 and 2 fall through together and lose their stored rows: three tables are
			// dropped and onCreate builds all four again. Version 3 only gains ad_used and keeps
			// its existing rows. Any other old version leaves the schema as it is.
			switch (oldVersion) {
			case 1:
			case 2:
				execSafe(db, "DROP TABLE " + DB_AD_REQUEST + ";");
				execSafe(db, "DROP TABLE " + DB_AD_SHOW + ";");
				execSafe(db, "DROP TABLE " + DB_AD_CLICK + ";");
				onCreate(db);
				break;
			case 3:
				// This ad_used definition repeats the one in onCreate, and the two must stay
				// identical.
				db.execSQL("CREATE TABLE "
						+ DB_AD_USED
						+ " ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "type INTEGER,"
						+ "is_pre INTEGER,"
						+ "position TEXT,"
						+ "state INTEGER,"
						+ "created_at INTEGER,"
						+ "uploaded INTEGER"
						+ ");"
						);
				break;
			default:
				break;
			}
		}
	}

}
