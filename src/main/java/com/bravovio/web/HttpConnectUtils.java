package com.bravovio.web;

import android.net.Uri;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends requests through the transport, and keeps the app-wide query pairs that every request's
 * URL carries.
 */
public class HttpConnectUtils {

	private static final HttpTransport transport = OkHttpTransport.getInstance();
	private static final LinkedHashMap<String, String> defaultQueries = new LinkedHashMap<String, String>();

	/** Null when the request could not be sent. */
	public static HttpResponse connect(HttpRequest request) {
		return transport.execute(request);
	}

	public static HttpStreamResponse connectStream(HttpRequest request) {
		return transport.executeStream(request);
	}

	/** Downloads into tmpFile (resuming it) and renames it to destFile. */
	public static boolean download(HttpRequest request, File destFile, File tmpFile) {
		return transport.download(request, destFile, tmpFile);
	}

	public static void addDefaultQuery(String key, String value) {
		synchronized (defaultQueries) {
			defaultQueries.put(key, value);
		}
	}

	static String getDefaultQuery() {
		StringBuilder builder = new StringBuilder();
		synchronized (defaultQueries) {
			for (Map.Entry<String, String> entry : defaultQueries.entrySet()) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
			}
		}
		return builder.toString();
	}
}
