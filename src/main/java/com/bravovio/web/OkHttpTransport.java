/*
 * Runs HttpRequest objects over OkHttp. Each entry point turns the request into an OkHttp Request
 * with buildRequest and executes it synchronously on a client taken from a cache keyed by timeout
 * and redirect policy. Hostnames resolve through DnsCache first and fall back to system DNS.
 * Failures come back as null or false rather than as exceptions.
 */
package com.bravovio.web;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpTransport implements HttpTransport {

	/**
	 * Both arrays are keyed by timeout in seconds, with 0 meaning the built-in defaults; one holds
	 * clients that follow redirects and the other holds clients that don't.
	 */
	private SparseArray<OkHttpClient> clientsRedirect = new SparseArray<>();
	private SparseArray<OkHttpClient> clientsNoRedirect = new SparseArray<>();

	/**
	 * A null or empty cache result falls through to Dns.SYSTEM, which throws UnknownHostException
	 * when resolution fails.
	 */
	private Dns dns = new Dns() {
		@Override
		public List<InetAddress> lookup(String host) throws UnknownHostException {
			List<InetAddress> result = DnsCache.lookup(host);
			return result == null || result.isEmpty()
					? Dns.SYSTEM.lookup(host)
					: result;
		}
	};

	private static OkHttpTransport instance;

	/**
	 * The instance is created lazily on the first call and reused after that.
	 */
	public static OkHttpTransport getInstance() {
		if (instance == null) {
			instance = new OkHttpTransport();
		}

		return instance;
	}

	private OkHttpTransport() {

	}

	/**
	 * A positive timeout applies the same number of seconds to connect, write and read; otherwise
	 * connect gets 3 s and write/read get 5 s. Redirects keep OkHttp's default of being followed
	 * unless disabled, for both plain and TLS hops.
	 */
	private OkHttpClient buildClient(int timeout, boolean followRedirects) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		if (timeout > 0) {
			builder.connectTimeout(timeout, TimeUnit.SECONDS);
			builder.writeTimeout(timeout, TimeUnit.SECONDS);
			builder.readTimeout(timeout, TimeUnit.SECONDS);
		} else {
			builder.connectTimeout(3L, TimeUnit.SECONDS);
			builder.writeTimeout(5L, TimeUnit.SECONDS);
			builder.readTimeout(5L, TimeUnit.SECONDS);
		}

		if (!followRedirects) {
			builder.followRedirects(false);
			builder.followSslRedirects(false);
		}

		builder.dns(dns);
		return builder.build();
	}

	private static final MediaType octetStreamType = MediaType.parse("application/octet-stream");
	private static final MediaType textPlainType = MediaType.parse("text/plain");
	private static final MediaType formType = MediaType.parse("application/x-www-form-urlencoded");

	/**
	 * FORCE_NETWORK bypasses any OkHttp response cache, so every call reaches the server.
	 */
	private Request buildRequest(HttpRequest http, long offset) {
		Request.Builder builderReq = new Request.Builder()
				.url(http.getUriStr())
				.cacheControl(CacheControl.FORCE_NETWORK);

		if (http.headers != null) {
			HeaderNode header = http.headers;
			// Headers are added in list order. The first uses header() and the rest use
			// addHeader(), so names are sent as the list holds them.
			builderReq.header(header.name, header.value);
			header = header.next;
			while (header != null) {
				builderReq.addHeader(header.name, header.value);
				header = header.next;
			}
		}

		// Resume from the given byte offset.
		if (offset > 0) {
			// For example, offset 1000 sends "bytes=1000-", which asks for everything from byte
			// 1000 to the end.
			builderReq.addHeader("Range", "bytes=" + offset + "-");
		}

		// When a body is present, the query is sent as form-data fields. Each "&"-separated pair
		// is split at its first "="; "k=" or "k" gives an empty value.
		String query = http.getQuery();
		// Only one body source is used, in this precedence: form parts, raw bytes, text body, then
		// an implicit form body for POST.
		if (http.formParts != null) {
			MultipartBody.Builder builderBody = new MultipartBody.Builder();
			builderBody.setType(MultipartBody.FORM);
			for (HttpRequest.FormPart item : http.formParts) {
				if (item != null) {
					if (item.file == null) {
						// MediaType.parse yields null for an unparseable type, so both an empty
						// and a malformed type fall back to text/plain.
						MediaType contentType = !TextUtils.isEmpty(item.contentType)
								? MediaType.parse(item.contentType)
								: null;
						if (contentType == null) {
							contentType = textPlainType;
						}
						if (TextUtils.isEmpty(item.name)) {
							// A part without a name is added without form-data disposition.
							builderBody.addPart(RequestBody.create(contentType, item.content));
						} else {
							builderBody.addFormDataPart(item.name, null, RequestBody.create(contentType, item.content));
						}
					} else {
						MediaType contentType = !TextUtils.isEmpty(item.contentType)
								? MediaType.parse(item.contentType)
								: null;
						if (contentType == null) {
							contentType = OkHttpTransport.octetStreamType;
						}
						if (TextUtils.isEmpty(item.name)) {
							builderBody.addPart(RequestBody.create(OkHttpTransport.textPlainType, item.file));
						} else {
							// A named file part sends the file's own name as its filename, with
							// application/octet-stream when no usable type is given.
							builderBody.addFormDataPart(item.name, item.file.getName(), RequestBody.create(contentType, item.file));
						}
					}
				}
			}

			if (!TextUtils.isEmpty(query)) {
				String[] parts = query.split("&");
				for (String part : parts) {
					String[] p = part.split("=", 2);
					// For example, the query "a=1=2&b" yields the fields a="1=2" and b="".
					builderBody.addFormDataPart(p[0], p.length > 1 ? p[1] : "");
				}
			}

			builderReq.post(builderBody.build());
		} else if (http.body != null) {
			// A positive bodyLength sends only body[bodyOffset, bodyOffset+bodyLength); otherwise
			// the whole array is sent.
			RequestBody body = http.bodyLength > 0
					? RequestBody.create(OkHttpTransport.octetStreamType, http.body, http.bodyOffset, http.bodyLength)
					: RequestBody.create(OkHttpTransport.octetStreamType, http.body);
			if (!TextUtils.isEmpty(query)) {
				// This builder keeps MultipartBody's default mixed type, unlike the form-parts
				// branch; the raw body becomes the first part, followed by the query fields.
				MultipartBody.Builder builderBody = new MultipartBody.Builder();
				builderBody.addPart(body);

				String[] parts = query.split("&");
				for (String part : parts) {
					String[] p = part.split("=", 2);
					builderBody.addFormDataPart(p[0], p.length > 1 ? p[1] : "");
				}

				builderReq.post(builderBody.build());
			} else {
				builderReq.post(body);
			}
		} else if (!TextUtils.isEmpty(http.bodyText)) {
			// The text body is sent as application/x-www-form-urlencoded.
			RequestBody body = RequestBody.create(OkHttpTransport.formType, http.bodyText);
			if (!TextUtils.isEmpty(query)) {
				MultipartBody.Builder builderBody = new MultipartBody.Builder();
				builderBody.addPart(body);

				String[] parts = query.split("&");
				for (String part : parts) {
					String[] p = part.split("=", 2);
					builderBody.addFormDataPart(p[0], p.length > 1 ? p[1] : "");
				}

				builderReq.post(builderBody.build());
			} else {
				builderReq.post(body);
			}
		} else if ("POST".equalsIgnoreCase(http.method)) {
			// A POST without any body sends the query as a url-encoded form body, or an empty body
			// when there is no query.
			builderReq.post(RequestBody.create(OkHttpTransport.formType, !TextUtils.isEmpty(query) ? query : ""));
		}

		return builderReq.build();
	}

	// Clients are cached per timeout and redirect policy.
	private OkHttpClient getClient(HttpRequest http) {
		// A negative timeout is normalized to 0 so it shares the default-timeout client.
		SparseArray<OkHttpClient> clients = http.followRedirects ? clientsRedirect : clientsNoRedirect;
		int timeout = http.timeout < 0 ? 0 : http.timeout;
		OkHttpClient client = clients.get(timeout);
		if (client == null) {
			client = buildClient(timeout, http.followRedirects);
			clients.put(timeout, client);
		}

		return client;
	}

	private Request buildDefaultRequest(HttpRequest http) {
		return buildRequest(http, 0);
	}

	@Override
	public HttpResponse execute(HttpRequest http) {
		HttpResponse response = null;
		if (http != null) {
			try {
				Request request = buildDefaultRequest(http);

				Call call = getClient(http).newCall(request);
				if (call != null) {
					Response resp = call.execute();

					Headers headers = resp.headers();
					String[] resHeaders;
					// Headers are flattened into alternating names and values; for example, two
					// headers give [n0, v0, n1, v1]. No headers gives null.
					int len = headers == null ? 0 : headers.size();
					if (len > 0) {
						ArrayList<String> list = new ArrayList<>();
						for (int i = 0; i < headers.size(); i++) {
							list.add(headers.name(i));
							list.add(headers.value(i));
						}

						if (list.size() > 0) {
							resHeaders = new String[list.size()];
							list.toArray(resHeaders);
						} else {
							resHeaders = null;
						}
					} else {
						resHeaders = null;
					}

					int status = resp.code();
					if (http.isRawData()) {
						byte[] data = resp.body() != null
								? resp.body().bytes() : null;

						// The body is fully read before close, which releases the connection;
						// isRawData decides whether it is kept as bytes or as a string.
						resp.close();
						response = new HttpResponse(status, data, resHeaders);
					} else {
						String data = resp.body() != null
								? resp.body().string() : null;

						resp.close();
						response = new HttpResponse(status, data, resHeaders);
					}
				}
			} catch (IOException | IllegalStateException | IllegalArgumentException ex) {
			} catch (Exception ex) {
			}
		}

		return response;
	}

	@Override
	public boolean download(HttpRequest http, File destFile, File tmpFile) {
		if (http != null && destFile != null) {
			boolean isRestart;
			do {
				isRestart = false;
				try {
					long offset = tmpFile == null
							? 0 : tmpFile.length();
					Request request = buildRequest(http, offset);
					OkHttpClient client = getClient(http);
					Call call = client.newCall(request);
					Response response = call.execute();
					if (!response.isSuccessful()) {
						// Range not satisfiable: discard the partial file and start over.
						if (response.code() == 416 && tmpFile != null) {
							tmpFile.delete();
							// The temp file is gone, so the next pass starts with offset 0 and
							// sends no Range header.
							isRestart = true;
						} else {
							// Any other non-success status ends the download without touching
							// existing files.
							return false;
						}
					} else {
						InputStream in = response.body().byteStream();

						byte[] buffer = new byte[1024 * 64];

						// Append mode only for a 206 answer to the range asked for, so resumed bytes
						// follow what is already on disk; a full answer replaces the file.
						FileOutputStream fos = tmpFile != null
								? new FileOutputStream(tmpFile, response.code() == 206)
								: new FileOutputStream(destFile);
						// The loop reads until end of stream (-1); a zero-length read just loops
						// again.
						while (true) {
							int bytes = in.read(buffer);

							if (bytes > 0) {
								fos.write(buffer, 0, bytes);
							}

							//noinspection ConstantConditions
							if (bytes == -1) {
								break;
							}
						}

						fos.close();
						in.close();

						if (tmpFile != null) {
							// The result is that of the rename, so a failed rename reports false
							// even though the data was downloaded.
							return tmpFile.renameTo(destFile);
						}

						return true;
					}
				}
				catch (IllegalArgumentException | IOException ex) {
				}
			} while (isRestart);
		}

		// This is reached for null arguments or after an exception. A partial temp file is left in
		// place, so a later call resumes from its length.
		return false;
	}

	/**
	 * Returns the body stream whatever the status code. The caller owns the stream and must close
	 * it to release the connection.
	 */
	@Override
	public InputStream openStream(HttpRequest http) {
		if (http != null) {
			try {
				Request request = buildDefaultRequest(http);
				OkHttpClient client = getClient(http);
				Call call = client.newCall(request);
				Response response = call.execute();
				return response.body() != null
						? response.body().byteStream()
						: null;
			} catch (IllegalArgumentException | IOException ex) {
			}
		}

		return null;
	}

	/**
	 * Carries the status, the body's content length (-1 when unknown) and the open body stream,
	 * which the caller must close.
	 */
	@Override
	public HttpStreamResponse executeStream(HttpRequest http) {
		if (http != null) {
			try {
				Request request = buildDefaultRequest(http);

				OkHttpClient client = getClient(http);
				Call call = client.newCall(request);
				Response response = call.execute();
				return new HttpStreamResponse(response.code(),
						response.body().contentLength(),
						response.body().byteStream());
			} catch (IllegalArgumentException | IOException ex) {
			}
		}

		return null;
	}

}
