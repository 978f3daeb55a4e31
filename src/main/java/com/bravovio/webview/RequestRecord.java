package com.bravovio.webview;

/**
 * One page event of the request log: the URL without the app's common parameters, what happened
 * and when (ms).
 */
class RequestRecord {
	private final String url;
	private final String action;
	private final long timestamp;

	RequestRecord(String url, String action, long timestamp) {
		this.url = url;
		this.action = action;
		this.timestamp = timestamp;
	}

	String getUrl() {
		return url;
	}

	String getAction() {
		return action;
	}

	long getTimestamp() {
		return timestamp;
	}
}
