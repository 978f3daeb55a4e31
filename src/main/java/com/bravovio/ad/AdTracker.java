/*
 * Reports ad events to the ad server and fires outside tracking URLs. Event reports build a JSON
 * body with buildPayload, which embeds the device JSON from DeviceInfo. They encode it with
 * PayloadEncoder and enqueue it on RequestDispatcher with no result type or callback, so no caller
 * learns the outcome. Vendor events post to a path built from the vendor name and an event type;
 * splash events post to a fixed splash path. Tracking URLs are fetched on a background task under
 * the "other" tag, with the client timestamp macro filled in just before each fetch.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravovio.AdConfig;
import com.bravovio.task.ContextTask;
import com.bravovio.task.TaskUtils;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

import java.util.Locale;

import org.json.JSONObject;

public class AdTracker {

	public static void reportSplashShow(Context context, String adId, String position) {
		sendSplashTrack(context, "show_track", adId, position);
	}

	/**
	 * Each optional field ends with a comma, and the timestamp always comes last without one, so
	 * the object stays well formed whichever fields are skipped. A field is left out when videoId
	 * is negative, adId or data is null, time is zero or less, or position is null or empty. For
	 * example, videoId -1, adId "a1", time 0, data null and position "" give
	 * {"device":{...},"ad_id":"a1","timestamp":<seconds>}.
	 */
	public static String buildPayload(Context context, int videoId,
			String adId, int time, String data, String position) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"device\":");
		sb.append(DeviceInfo.getDeviceJson(context));
		sb.append(",");
		if (videoId >= 0) {
			sb.append("\"video_id\":\"");
			sb.append(videoId);
			sb.append("\",");
		}
		if (adId != null) {
			sb.append("\"ad_id\":\"");
			sb.append(adId);
			sb.append("\",");
		}
		if (time > 0) {
			sb.append("\"time\":\"");
			sb.append(time);
			sb.append("\",");
		}
		if (data != null) {
			sb.append("\"data\":");
			// Only data goes through JSONObject.quote, which adds the quotes and escapes its
			// content; the other strings are inserted as they are.
			sb.append(JSONObject.quote(data));
			sb.append(",");
		}
		if (!TextUtils.isEmpty(position)) {
			sb.append("\"position\":\"");
			sb.append(position);
			sb.append("\",");
		}
		sb.append("\"timestamp\":");
		// Seconds since the epoch, cast to int.
		sb.append((int)(System.currentTimeMillis() / 1000));
		sb.append("}");
		return sb.toString();
	}

	public static void reportClosed(Context context, String vendor, String adId, int time, String position) {
		sendTrack(context, vendor, "closed", adId, time, null, position);
	}

	public static void reportShow(Context context, String vendor, String adId, String position) {
		sendTrack(context, vendor, "show", adId, -1, null, position);
	}

	private static void sendTrack(Context context, String vendor, String type, String adId,
			int time, String data, String position) {
		HttpRequest req = HttpRequest.create(
				String.format("http://adserver.example/api/%s/video/", vendor) + type)
				.setBody(PayloadEncoder.encode(AdTracker.buildPayload(context, -1, adId, time, data, position)));
		// With no result class and a null callback, the report is sent and its answer is dropped.
		RequestDispatcher.enqueue(req, null, (HttpCallback) null, 0, null);
	}

	public static void reportError(Context context, String vendor,
			String adId, String error, String position) {
		// The error text travels as the data field, and time -1 keeps the time key out of the
		// body.
		sendTrack(context, vendor, "error_track", adId, -1, error, position);
	}

	public static void trackUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		TaskUtils.submitToTag("other", new TrackingTask(url));
	}
	
	/**
	 * A null or empty array is ignored before any task is queued.
	 */
	public static void trackUrls(String[] urls) {
		if (urls == null || urls.length <= 0) {
			return;
		}
		TaskUtils.submitToTag("other", new TrackingTask(urls));
	}

	private static class TrackingTask extends ContextTask {
		private String url;
		private String[] urls;

		public TrackingTask(String url) {
			this.url = url;
		}
		
		public TrackingTask(String[] urls) {
			this.urls = urls;
		}
		
		@Override
		protected void doWork() {
			// Only URLs from the array get the custom User-Agent header; the single url is fetched
			// without it.
			if (urls != null && urls.length > 0) {
				for (String u : urls) {
					u = replaceTimestamp(u);
					HttpConnectUtils.connect(new HttpRequest(u)
							.addHeader("User-Agent", buildUserAgent()));
				}
			}
			if (url != null) {
				url = replaceTimestamp(url);
				HttpConnectUtils.connect(new HttpRequest(url));
			}
		}
	}
	private static String replaceTimestamp(String url) {
		// The macro is replaced with milliseconds, unlike the seconds used in payload timestamps.
		if (url != null && url.contains("%TS_CLIENT%")) {
			url = url.replaceAll("%TS_CLIENT%",
					String.valueOf(System.currentTimeMillis()));
		}
		return url;
	}

	private static String buildUserAgent() {
		// Yields AdClient followed by the app version, then the platform, OS release and default
		// language in parentheses.
		return String.format("AdClient%s(%s;%s;%s)",
				AdConfig.appVersion, "Android", Build.VERSION.RELEASE,
				Locale.getDefault().getLanguage());
	}

	public static void reportSplashClick(Context context, String adId,
			String position) {
		sendSplashTrack(context, "click_track", adId, position);
	}

	public static void reportCompleted(Context context, String vendor,
			String adId, int time, String position) {
		sendTrack(context, vendor, "completed", adId, time, null, position);
	}

	public static void reportSkipped(Context context, String vendor, String adId, int time, String position) {
		sendTrack(context, vendor, "skipped", adId, time, null, position);
	}

	private static void sendSplashTrack(Context context, String type,
			String adId, String position) {
		HttpRequest req = HttpRequest.create(
				"http://adserver.example/api/splashes/" + type).setBody(
				PayloadEncoder.encode(AdTracker.buildPayload(context, -1, adId, -1, null, position)));
		RequestDispatcher.enqueue(req, null, (HttpCallback) null, 0, null);
	}

	public static void reportClick(Context context, String vendor, String adId,
			int time, String position) {
		sendTrack(context, vendor, "click", adId, time, null, position);
	}

}
