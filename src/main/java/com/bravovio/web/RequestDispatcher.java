/*
 * Runs HTTP requests in one of two ways: synchronously through fetch, or asynchronously through
 * enqueue, which wraps each request in a RequestTask run on one of two tagged task groups. While a
 * task for a URI key is in flight, a later request with the same key merges into it, and the task
 * keeps only the latest listener. A RequestTask may answer from AnnotationCache; otherwise it
 * builds candidate URLs from RewriteRules and runs them through UrlAttemptTask workers, each
 * trying an https form first when allowed. Bodies are parsed by their JSONType or Route annotation
 * and cached, then delivered once: posted to an EventBus, or passed to the main-thread handler,
 * which calls the HttpCallback and recycles the task.
 */
package com.bravovio.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.json.CustomSerializer;
import com.bravovio.annotation.Route;
import com.bravovio.task.ContextTask;
import com.bravovio.task.TaskUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class RequestDispatcher {

	/**
	 * A single null host, so the rewrite loop in buildUrlPairs still makes one pass when
	 * RewriteRules returns no rule list.
	 */
	private static final String[] fallbackHosts = new String[] { null };

	/**
	 * Receives finished tasks from deliver() for HttpCallback listeners; it is built on the main
	 * looper, so onResponse always runs on the UI thread.
	 */
	private static Handler mainHandler = new MainThreadHandler();

	static {
		// Tasks are submitted under these two tags, chosen by taskGroupFor; the single-task tag
		// allows one task at a time.
		TaskUtils.setMaxConcurrent("web_task", -1);
		TaskUtils.setMaxConcurrent("single_web_task", 1);
	}

	private static class MainThreadHandler extends Handler {

		private MainThreadHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			RequestTask task = (RequestTask) msg.obj;
			if (task != null) {
				if (task.callback != null) {
					// The result is copied into an HttpResult before recycle clears the task's
					// fields, so this order must stay.
					task.callback.onResponse(new HttpResult(task.requestCode, task.extras, task.hasMore, task.total, task.result));
				}
				// The in-flight entry is removed only here, so later enqueue calls for the same
				// URI key keep merging into this task until its callback has run.
				recycle(task);
			}
		}
	}

	/**
	 * Keyed by HttpRequest.getUriKey(); an entry lives from submit until recycle, and a duplicate
	 * submit in that window only swaps the listener.
	 */
	private static final ConcurrentHashMap<String, RequestTask> inFlight = new ConcurrentHashMap<String, RequestTask>();

	/**
	 * Blocking variant that walks the candidate URLs in order on the calling thread and parses the
	 * body into clazz. It returns null on any exception, on a failed raw request, or when clazz
	 * carries neither JSONType nor Route; with a null clazz the body string itself is returned.
	 */
	public static <T> T fetch(HttpRequest request, Class<T> clazz) {
		Object data = null;
		String uriKey = request.getUriKey();
		try {
			HttpResponse response = connectWithFallback(request);
			String body = response != null ? response.body : null;
			if (request.isRawData()) {
				if (response != null && response.isSuccess()) {
					data = response.rawData;
				}
			} else {
				if (clazz != null) {
					if (body != null) {
						// The body is saved before parsing, so it is stored even when parsing then
						// fails.
						AnnotationCache.saveToPreferences(clazz, body);
						data = null;
						if (clazz.isAnnotationPresent(JSONType.class)) {
							data = JSON.parseObject(body, clazz);
						} else if (clazz.isAnnotationPresent(Route.class)) {
							data = CustomSerializer.parse(body, clazz);
						}
						if (data != null) {
							// The parsed object is replaced by whatever the cache hands back for
							// this type and key.
							data = AnnotationCache.storeResult(clazz, uriKey, data);
						}
					}
				} else {
					data = body;
				}
			}
		} catch (Exception e) {}
		return (T) data;
	}

	public static void enqueue(HttpRequest request, Class clazz, HttpCallback callback) {
		submit(request, clazz, callback, 0, null);
	}

	public static void enqueue(HttpRequest request, Class clazz, HttpCallback callback, int requestCode, Bundle extras) {
		submit(request, clazz, callback, requestCode, extras);
	}

	public static void enqueue(HttpRequest request, Class clazz, EventBus eventBusCallback, int requestCode, Bundle extras) {
		submit(request, clazz, eventBusCallback, requestCode, extras);
	}

	/**
	 * Requests flagged singleTask go to the group capped at one concurrent task.
	 */
	private static String taskGroupFor(HttpRequest request) {
		return request != null && request.singleTask ? "single_web_task" : "web_task";
	}

	private static void submit(HttpRequest request, Class clazz, HttpCallback callback, int requestCode, Bundle extras) {
		String uriKey = request != null ? request.getUriKey() : null;
		// If a task is already running for this URI key, it gets the new listener instead of a
		// second network call, and the previous listener is dropped.
		RequestTask existing = uriKey != null ? inFlight.get(uriKey) : null;
		if (existing != null) {
			existing.setCallback(callback);
			return;
		}
		RequestTask task = new RequestTask(request, clazz, callback, requestCode, extras);
		if (uriKey != null) {
			// Registered before submission, so a duplicate enqueue that arrives while the task
			// runs finds it.
			inFlight.put(uriKey, task);
		}
		TaskUtils.submitToTag(taskGroupFor(request), task);
	}

	private static void submit(HttpRequest request, Class clazz, EventBus eventBusCallback, int requestCode, Bundle extras) {
		String uriKey = request != null ? request.getUriKey() : null;
		RequestTask existing = uriKey != null ? inFlight.get(uriKey) : null;
		if (existing != null) {
			existing.setEventCallback(eventBusCallback);
			return;
		}
		RequestTask task = new RequestTask(request, clazz, eventBusCallback, requestCode, extras);
		if (uriKey != null) {
			inFlight.put(uriKey, task);
		}
		TaskUtils.submitToTag(taskGroupFor(request), task);
	}

	/**
	 * Called once per delivery, from the main-thread handler or after an EventBus post, to
	 * unregister the key and drop the task's references.
	 */
	private static void recycle(RequestTask task) {
		if (task != null) {
			if (task.uriKey != null) {
				inFlight.remove(task.uriKey);
			}
			task.clear();
		}
	}

	/**
	 * Returns two parallel arrays: the rewrite hosts (may contain nulls) and
	 * the candidate URLs to try for the request.
	 */
	private static String[][] buildUrlPairs(HttpRequest request, boolean upgradeHttps) {
		ArrayList<String> hosts = new ArrayList<String>();
		ArrayList<String> urls = new ArrayList<String>();
		String originalUrl = request.url;
		if (request.useFallback) {
			String[] rules = RewriteRules.getRules();
			if (rules == null) {
				rules = fallbackHosts;
			}
			int length = rules.length;
			for (int i = 0; i < length; i++) {
				String host = rules[i];
				String rewritten = RewriteRules.applyRewrite(host, originalUrl);
				// Only the first host that yields a given rewritten URL is kept.
				if (!urls.contains(rewritten)) {
					// The https form needs both this call's flag and the request's own; the async
					// path passes false because fetchUrl upgrades each URL itself.
					if (upgradeHttps && rewritten.startsWith("http:") && request.upgradeHttps) {
						hosts.add(host);
						urls.add("https" + rewritten.substring(4));
					}
					hosts.add(host);
					urls.add(rewritten);
				}
			}
		} else {
			if (upgradeHttps && originalUrl.startsWith("http:") && request.upgradeHttps) {
				hosts.add(null);
				urls.add("https" + originalUrl.substring(4));
			}
			hosts.add(null);
			urls.add(originalUrl);
		}
		// Reached when RewriteRules returns an empty array; the original URL is then tried with no
		// host.
		if (urls.isEmpty()) {
			return new String[][] { { null }, { request.url } };
		}
		String[] urlArray = new String[urls.size()];
		urls.toArray(urlArray);
		String[] hostArray = new String[hosts.size()];
		hosts.toArray(hostArray);
		return new String[][] { hostArray, urlArray };
	}

	/**
	 * Tries each candidate in turn, overwriting request.url with it; the first successful response
	 * promotes its host and is returned, otherwise null.
	 */
	private static HttpResponse connectWithFallback(HttpRequest request) {
		HttpResponse response = null;
		if (request != null) {
			String[][] pairs = buildUrlPairs(request, true);
			int count = Math.min(pairs[0].length, pairs[1].length);
			for (int i = 0; i < count; i++) {
				String host = pairs[0][i];
				request.url = pairs[1][i];
				HttpResponse attempt = HttpConnectUtils.connect(request);
				if (attempt != null && attempt.isSuccess()) {
					if (host != null) {
						RewriteRules.promoteRule(host);
					}
					return attempt;
				}
				// Only failed https attempts are logged; the loop then moves on to the next
				// candidate.
				if (request.url.startsWith("https")) {
					Log.e("qx_log", "https support issue on: " + request.url);
				}
			}
		}
		return response;
	}

	/**
	 * Tries one or more candidate URLs on behalf of its owning request task.
	 */
	private static class UrlAttemptTask extends ContextTask {

		/**
		 * hosts holds the rewrite hosts; urls holds the matching candidate URLs.
		 */
		private String[] urls;
		/**
		 * The task that each attempt reports its response or failure back to.
		 */
		private RequestTask owner;
		private String[] hosts;

		/**
		 * One candidate per attempt, used by the parallel path.
		 */
		private UrlAttemptTask(RequestTask owner, String singleHost, String singleUrl) {
			this.owner = owner;
			this.hosts = new String[] { singleHost };
			this.urls = new String[] { singleUrl };
		}

		/**
		 * All candidates in one attempt, walked in order, used for singleTask requests.
		 */
		private UrlAttemptTask(RequestTask owner, String[] hosts, String[] urls) {
			this.owner = owner;
			this.hosts = hosts;
			this.urls = urls;
		}

		/**
		 * Tries the https form of an http URL first when the request allows it, then the URL as
		 * given; returns that last response, which may be null or unsuccessful.
		 */
		private HttpResponse fetchUrl(String targetUrl) {
			HttpRequest attempt = new HttpRequest(owner.request);
			HttpResponse response;
			if (targetUrl.startsWith("http:") && attempt.upgradeHttps) {
				attempt.url = "https" + targetUrl.substring(4);
				response = HttpConnectUtils.connect(attempt);
				if (response == null || !response.isSuccess()) {
					Log.e("qx_log", "https support issue on: " + attempt.url);
				} else {
					return response;
				}
			}
			attempt.url = targetUrl;
			response = HttpConnectUtils.connect(attempt);
			return response;
		}

		@Override
		protected void doWork() {
			// Stops at the first successful response, whose host is promoted only if the owner
			// actually applied it, so late or unparseable responses do not reorder the rules.
			int count = Math.min(hosts.length, urls.length);
			for (int i = 0; i < count; i++) {
				HttpResponse response = fetchUrl(urls[i]);
				if (response == null || !response.isSuccess()) {
					continue;
				}
				if (owner.applyResponse(response) && hosts[i] != null) {
					RewriteRules.promoteRule(hosts[i]);
				}
				return;
			}
			// One failure per attempt, after every candidate it walks has failed.
			owner.onAttemptFailed();
		}

		@Override
		protected void onError() {
			// An exception in doWork is counted like an attempt whose candidates all failed.
			owner.onAttemptFailed();
		}
	}

	/**
	 * Owns one enqueued request: its listener, the parsed result with its paging data, and the
	 * counters that let several parallel attempts settle on one delivery.
	 */
	private static class RequestTask extends ContextTask {

		public HttpRequest request;
		public String uriKey;
		public Class resultType;
		public HttpCallback callback;
		public EventBus eventCallback;
		public int requestCode;
		public Bundle extras;

		/**
		 * Paging data read from AnnotationCache alongside the result and copied into a ListResult
		 * for EventBus listeners.
		 */
		public boolean hasMore;
		public Object extra;
		public int total;
		public Object result;

		/**
		 * True once doWork has submitted every attempt; until then a zero pending count does not
		 * mean all attempts are done.
		 */
		private boolean dispatched;
		/**
		 * Attempts submitted but not yet reported through applyResponse or onAttemptFailed;
		 * changed under this task's lock.
		 */
		private int pending;
		/**
		 * Set by deliver, so the outcome is published once, whichever attempt or path gets there
		 * first.
		 */
		private boolean finished;

		public RequestTask(HttpRequest request, Class resultType, HttpCallback callback, int requestCode, Bundle extras) {
			bind(request, resultType, callback, requestCode, extras);
		}

		public RequestTask(HttpRequest request, Class resultType, EventBus eventCallback, int requestCode, Bundle extras) {
			bind(request, resultType, eventCallback, requestCode, extras);
		}

		/**
		 * Parses and stores one attempt's response. Returns {@code true} if
		 * the response was applied, i.e. the task was not finished yet and
		 * parsing did not fail; attempts after the task finished are ignored.
		 */
		private synchronized boolean applyResponse(HttpResponse response) {
			// Decremented before the finished check, so ignored late attempts still count as
			// ended.
			pending--;
			if (finished) {
				return false;
			}
			String body = (response != null && response.isSuccess()) ? response.body : null;
			if (this.request.isRawData()) {
				result = (response != null && response.isSuccess()) ? response.rawData : null;
			} else {
				// Without a result type, the raw body string is the result.
				if (resultType == null) {
					result = body;
				} else if (body != null) {
					try {
						// A type carrying neither annotation leaves result unchanged, and deliver
						// then falls back to the cache.
						if (resultType.isAnnotationPresent(JSONType.class)) {
							result = JSON.parseObject(body, resultType);
						} else if (resultType.isAnnotationPresent(Route.class)) {
							result = CustomSerializer.parse(body, resultType);
						}
					} catch (Exception e) {
						// Malformed payload from this host; let other parallel
						// attempts keep running and try to deliver usable data.
						if (dispatched && pending == 0) {
							// If this was the last outstanding attempt, no other attempt will
							// deliver, so this one delivers with the cache fallback.
							deliver();
						}
						return false;
					}
					// Reached only when parsing did not throw; the cache store replaces result and
					// supplies the paging fields.
					AnnotationCache.saveToPreferences(resultType, body);
					if (result != null) {
						result = AnnotationCache.storeResult(resultType, uriKey, result);
						hasMore = AnnotationCache.hasMore(resultType, uriKey);
						total = AnnotationCache.getTotal(resultType, uriKey);
						extra = AnnotationCache.getParams(resultType, uriKey);
					}
				}
			}
			// A null result is delivered too, and deliver replaces it with cached data.
			deliver();
			return true;
		}

		/**
		 * Called when an attempt failed. Once all attempts have been
		 * dispatched and none is outstanding, delivers whatever is available.
		 */
		private synchronized void onAttemptFailed() {
			pending--;
			if (dispatched && pending == 0) {
				deliver();
			}
		}

		/**
		 * Publishes the outcome exactly once. Without a result, falls back to
		 * the cached data (may be null).
		 */
		private void deliver() {
			if (!finished) {
				finished = true;
				if (result == null) {
					// loadCached takes only the type, unlike getCached in doWork, which also takes
					// the URI key.
					result = AnnotationCache.loadCached(resultType);
				}
				// EventBus listeners get the result posted on the current worker thread, and the
				// task is recycled at once; callback listeners are reached through the main-thread
				// handler, which recycles after onResponse.
				if (eventCallback != null) {
					if (result == null) {
						// EventBus listeners always receive an object; with no result, it is a
						// RequestError carrying the request code and extras.
						result = new RequestError(requestCode, extras);
					} else {
						if (result instanceof RequestResult) {
							((RequestResult) result).params = extras;
							((RequestResult) result).serviceCode = requestCode;
						} else if (result instanceof ArrayList) {
							// A bare list is wrapped so the subscriber also gets the request code,
							// extras and paging data.
							ListResult wrapper = new ListResult((ArrayList) result);
							wrapper.params = extras;
							wrapper.serviceCode = requestCode;
							wrapper.hasMore = hasMore;
							wrapper.count = total;
							wrapper.extra = extra;
							result = wrapper;
						}
					}
					eventCallback.post(result);
					recycle(this);
				} else {
					Message message = mainHandler.obtainMessage();
					message.obj = this;
					mainHandler.sendMessage(message);
				}
			}
		}

		/**
		 * Runs on a background thread. Serves a cached result when available;
		 * otherwise submits one attempt per candidate URL, one second apart,
		 * or a single attempt over all candidates for single-task requests.
		 */
		@Override
		protected void doWork() {
			finished = false;
			if (request == null) {
				// With no request, this delivers the type's cached data or, for EventBus
				// listeners, a RequestError.
				deliver();
				return;
			}
			if (request.clearCache) {
				// A forced refresh drops the cached entry and skips the cache read, going straight
				// to the network.
				AnnotationCache.evict(resultType, uriKey);
			} else if (request.pagedQuery) {
				// Paged queries skip the cache read and add the next position as a query
				// parameter, and a negative page or max id adds nothing; for example, page key
				// "page" with cached page 3 adds page=3.
				switch (AnnotationCache.getPagingMode(resultType)) {
					case PAGING: {
						String pageKey = AnnotationCache.getPageKey(resultType);
						int currentPage = AnnotationCache.getPage(resultType, uriKey);
						if (pageKey != null && currentPage >= 0) {
							request.addQuery(pageKey, currentPage);
						}
						break;
					}
					case MAX_ID: {
						String maxIdKey = AnnotationCache.getMaxIdKey(resultType);
						int maxId = AnnotationCache.getMaxId(resultType, uriKey);
						if (maxIdKey != null && maxId >= 0) {
							request.addQuery(maxIdKey, maxId);
						}
						break;
					}
				}
			} else {
				// For a plain request, a cache hit is delivered with its paging data and no
				// network call is made.
				result = AnnotationCache.getCached(resultType, uriKey);
				if (result != null) {
					hasMore = AnnotationCache.hasMore(resultType, uriKey);
					total = AnnotationCache.getTotal(resultType, uriKey);
					extra = AnnotationCache.getParams(resultType, uriKey);
					deliver();
					return;
				}
			}
			// No https forms are built here, since fetchUrl upgrades each http URL itself.
			String[][] candidates = buildUrlPairs(request, false);

			if (!request.singleTask) {
				dispatched = false;
				pending = 0;
				int count = Math.min(candidates[0].length, candidates[1].length);
				// Attempts start one second apart, and submission stops once any attempt has
				// delivered; with three candidates and the first delivering within the first
				// second, the other two are never submitted.
				for (int i = 0; i < count; i++) {
					String host = candidates[0][i];
					String targetUrl = candidates[1][i];
					// Under the task's lock, as an earlier attempt may be counting down at the same time.
					synchronized (this) {
						pending++;
					}
					TaskUtils.submitToTag(taskGroupFor(request), new UrlAttemptTask(this, host, targetUrl));
					try {
						// The sleep holds this worker thread for up to one second per candidate.
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					if (finished) {
						// dispatched stays false here; deliver has already run, so later attempts
						// only count down.
						return;
					}
				}
			} else {
				// Set without the lock because no attempt exists yet to race with it.
				pending = 1;
				TaskUtils.submitToTag(taskGroupFor(request), new UrlAttemptTask(this, candidates[0], candidates[1]));
			}
			// Must be set before pending is checked, so a failure arriving after this point still
			// triggers delivery. The task's lock lets an attempt that is still applying its
			// response finish first.
			synchronized (this) {
				dispatched = true;
				if (pending != 0) {
					// Attempts in flight; deliver() fires from the winning
					// attempt's applyResponse, or from the last attempt's
					// onAttemptFailed() when every candidate host comes up empty.
					return;
				}
				// All attempts already ended before dispatching was marked
				// complete, so none of them delivered; deliver now.
				if (!finished) {
					deliver();
				}
			}
		}

		/**
		 * Sets the callback listener and clears the EventBus one, so deliver takes the main-thread
		 * path.
		 */
		public void bind(HttpRequest request, Class resultType, HttpCallback callback, int requestCode, Bundle extras) {
			this.request = request;
			this.uriKey = request != null ? request.getUriKey() : null;
			this.resultType = resultType;
			this.callback = callback;
			this.eventCallback = null;
			this.requestCode = requestCode;
			this.extras = extras;
		}

		/**
		 * Sets the EventBus listener and clears the callback, so deliver posts to the bus.
		 */
		public void bind(HttpRequest request, Class resultType, EventBus eventCallback, int requestCode, Bundle extras) {
			this.request = request;
			this.uriKey = request != null ? request.getUriKey() : null;
			this.resultType = resultType;
			this.eventCallback = eventCallback;
			this.callback = null;
			this.requestCode = requestCode;
			this.extras = extras;
		}

		/**
		 * Replaces the listener when a duplicate request merges into this task; only the most
		 * recent caller is notified.
		 */
		public void setCallback(HttpCallback callback) {
			this.callback = callback;
			this.eventCallback = null;
		}

		public void setEventCallback(EventBus eventCallback) {
			this.callback = null;
			this.eventCallback = eventCallback;
		}

		/**
		 * Drops the task's references after delivery, leaving requestCode at -1.
		 */
		public void clear() {
			request = null;
			uriKey = null;
			resultType = null;
			callback = null;
			requestCode = -1;
			extras = null;
			result = null;
			hasMore = false;
			total = 0;
		}

		/**
		 * If doWork throws, this publishes whatever result or cached data is available.
		 */
		@Override
		protected void onError() {
			deliver();
		}
	}
}
