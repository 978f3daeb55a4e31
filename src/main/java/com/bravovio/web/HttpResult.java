package com.bravovio.web;

import android.os.Bundle;

/**
 * What an HttpCallback receives: the request's code and extras, the paging state and the parsed
 * result (null when nothing could be had).
 */
public class HttpResult {

	public int requestCode;
	public Bundle extras;
	public boolean hasMore;
	public int total;
	public Object data;

	public HttpResult(int requestCode, Bundle extras, boolean hasMore, int total, Object data) {
		this.requestCode = requestCode;
		this.extras = extras;
		this.hasMore = hasMore;
		this.total = total;
		this.data = data;
	}
}
