package com.bravovio.web;

/**
 * A response read whole: the body as text, or as bytes for a raw-data request.
 */
public class HttpResponse {

	private int status;
	public String body;
	public byte[] rawData;
	/** Name, value, name, value...; null when there are none. */
	private String[] headers;

	public HttpResponse(int status, String body, String[] headers) {
		this.status = status;
		this.body = body;
		this.headers = headers;
	}

	public HttpResponse(int status, byte[] rawData, String[] headers) {
		this.status = status;
		this.rawData = rawData;
		this.headers = headers;
	}

	public boolean isSuccess() {
		return status >= 200 && status < 300;
	}

	public String[] getHeaders() {
		return headers;
	}
}
