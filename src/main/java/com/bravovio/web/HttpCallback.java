package com.bravovio.web;

/**
 * Receives a request's outcome on the main thread.
 */
public interface HttpCallback {
	void onResponse(HttpResult response);
}
