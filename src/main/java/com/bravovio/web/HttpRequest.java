package com.bravovio.web;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * One HTTP request as RequestDispatcher and OkHttpTransport read it. A request with a body is
 * posted; without one it is a GET unless made by post().
 */
public class HttpRequest {

	/**
	 * One multipart part; a part with a file sends the file, otherwise the content.
	 */
	public static class FormPart {
		String name;
		String contentType;
		File file;
		String content;
	}

	String url;
	String method = "GET";
	/** The request's own pairs, "k=v&k2=v2", values encoded. */
	private String query = "";
	HeaderNode headers;
	byte[] body;
	int bodyOffset;
	int bodyLength;
	String bodyText;
	Iterable<FormPart> formParts;
	/** Seconds; zero or less takes the transport's defaults. */
	int timeout;
	boolean followRedirects = true;
	boolean singleTask;
	boolean useFallback;
	boolean upgradeHttps;
	boolean clearCache;
	boolean pagedQuery;
	private boolean rawData;

	public HttpRequest(String url) {
		this.url = url;
	}

	public HttpRequest(HttpRequest other) {
		url = other.url;
		method = other.method;
		query = other.query;
		headers = other.headers;
		body = other.body;
		bodyOffset = other.bodyOffset;
		bodyLength = other.bodyLength;
		bodyText = other.bodyText;
		formParts = other.formParts;
		timeout = other.timeout;
		followRedirects = other.followRedirects;
		singleTask = other.singleTask;
		useFallback = other.useFallback;
		upgradeHttps = other.upgradeHttps;
		clearCache = other.clearCache;
		pagedQuery = other.pagedQuery;
		rawData = other.rawData;
	}

	public static HttpRequest create(String url) {
		return new HttpRequest(url);
	}

	public static HttpRequest post(String url) {
		HttpRequest request = new HttpRequest(url);
		request.method = "POST";
		return request;
	}

	public HttpRequest addQuery(String key, int value) {
		String pair = Uri.encode(key) + "=" + value;
		query = query.length() == 0 ? pair : query + "&" + pair;
		return this;
	}

	public HttpRequest addHeader(String name, String value) {
		headers = HeaderNode.putHeader(headers, name, value);
		return this;
	}

	public HttpRequest setBody(byte[] body) {
		this.body = body;
		return this;
	}

	/** Drops the cached answer and fetches again. */
	public HttpRequest setRefresh(boolean refresh) {
		clearCache = refresh;
		return this;
	}

	/** Asks for the page after the ones already cached. */
	public HttpRequest setGetMore(boolean getMore) {
		pagedQuery = getMore;
		return this;
	}

	/** Runs the request in the one-at-a-time task group. */
	public HttpRequest setSerialProcess(boolean serial) {
		singleTask = serial;
		return this;
	}

	public HttpRequest setTimeout(int seconds) {
		timeout = seconds;
		return this;
	}

	public HttpRequest setRedirect(boolean follow) {
		followRedirects = follow;
		return this;
	}

	public boolean isRawData() {
		return rawData;
	}

	private boolean queryInBody() {
		return formParts != null || body != null || !TextUtils.isEmpty(bodyText) || "POST".equalsIgnoreCase(method);
	}

	/**
	 * Cache and in-flight key: method, URL and the pairs added so far, so the page or max-id pair
	 * added later for the next page keeps the key. A request with a body has no key and is never
	 * merged with another.
	 */
	public String getUriKey() {
		return body != null ? null : method + " " + url + "?" + query;
	}

	/** The pairs sent in the body of a posted request, or in the URL otherwise. */
	public String getQuery() {
		return query;
	}

	/** The URL with the default queries, and with the request's own pairs unless they go in the body. */
	public String getUriStr() {
		String pairs = HttpConnectUtils.getDefaultQuery();
		if (!queryInBody() && query.length() > 0) {
			pairs = pairs.length() == 0 ? query : query + "&" + pairs;
		}
		return pairs.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + pairs;
	}
}
