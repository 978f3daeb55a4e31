/*
 * Contract for running an HTTP request as a buffered response, a file download, a raw stream or a
 * streamed response.
 */
package com.bravovio.web;

import java.io.File;
import java.io.InputStream;

interface HttpTransport {
	HttpResponse execute(HttpRequest request);
	boolean download(HttpRequest request, File file, File fileTmp);
	InputStream openStream(HttpRequest request);
	HttpStreamResponse executeStream(HttpRequest request);
}
