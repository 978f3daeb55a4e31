package com.bravovio.web;

import java.io.InputStream;

/**
 * A response whose body is read by the caller; contentLength is -1 when unknown.
 */
public class HttpStreamResponse {

	private int status;
	public long contentLength;
	public InputStream inputStream;

	public HttpStreamResponse(int status, long contentLength, InputStream inputStream) {
		this.status = status;
		this.contentLength = contentLength;
		this.inputStream = inputStream;
	}

	public boolean isSuccess() {
		return status >= 200 && status < 300;
	}
}
