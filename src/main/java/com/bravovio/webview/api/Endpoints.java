package com.bravovio.webview.api;

/**
 * Where the web view sends what it records.
 */
public class Endpoints {
	public static class LogEndpoints {
		public static String getUrl() {
			return "http://tracker.example/api/webview/request_log";
		}
	}
}
