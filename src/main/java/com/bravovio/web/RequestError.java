package com.bravovio.web;

import android.os.Bundle;

/**
 * Posted on the EventBus instead of a result when a request gave nothing.
 */
public class RequestError extends RequestResult {

	public RequestError(int serviceCode, Bundle params) {
		this.serviceCode = serviceCode;
		this.params = params;
	}
}
