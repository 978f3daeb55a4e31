/*
 * Hosts a WebView that fills this ViewGroup, with an optional interstitial ad view laid over it at
 * the same size. Page scripts call a JavaScript bridge whose methods run on the WebView's bridge
 * thread and post any UI work to a main-looper Handler. Results go back to the page by loading
 * "javascript:" URLs that call page functions with the last stored callbackId. Proxy clients
 * record page state (URL, title, error flag, request log), report it to an optional QxWebClient,
 * then forward each event to user-set clients or to the platform defaults. URLs on matching hosts
 * get device and app query parameters added; the request log strips them again and is uploaded
 * when the window closes.
 */
package com.bravovio.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovio.AdConfig;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdTrackingManager;
import com.bravovio.ad.DeviceInfo;
import com.bravovio.ad.InterstitialAdView;
import com.bravovio.deeplink.DeepLinkDispatcher;
import com.bravovio.image.ImageLoader;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;
import com.bravovio.webview.api.Endpoints;
import com.mirazo.music.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebView is the first child; any ad view is added after it, so the ad draws on top.
 */
@SuppressLint("DefaultLocale")
public class QxWebView extends ViewGroup
{
	// Constants
	private static final String[] defaultDomains = {
		"1kxun.mobi", "1kxun.com", "wedolook.com", "manga.hk", "qxmall.hk", "qxmall.tw",
	};
	
	/**
	 * Capacity passed to the request log cache that records page start, finish and error events
	 * while logging is on.
	 */
	private static final int	LOG_MAX_COUNT		= 50;		// 50 entries
	/**
	 * Request codes for startActivityForResult; handleActivityResult tells a login result from a
	 * file pick by these values, so the host must pass its results through unchanged.
	 */
	private static final int	REQUEST_LOGIN		= 0xc8e1;
	private static final int	REQUEST_FILE		= 0xc8e2;

	// Static Fields
	private static HashSet<String> shownAdKeys = null;
	/**
	 * Extra host domains set by setQxDomain, shared by every instance because the field is static;
	 * null means only the built-in list is checked.
	 */
	private static String[] qxDomains = null;
	
	// UI
	private WebView webView;

	// Layout fields
	private int viewWidth, viewHeight;

	// Misc
	private boolean confirmOnClose;
	/**
	 * Set by onReceivedError and cleared only by loadUrl, so a link followed after an error keeps
	 * it set. While it is set, progress and title events are not reported to the client.
	 */
	private boolean pageErrored;
	/**
	 * Read from the XML attribute before initWebView runs, defaulting to true, because initWebView
	 * uses it to pick VideoChromeClientProxy over ChromeClientProxy.
	 */
	private boolean supportVideoFullScreen;
	/**
	 * Set when a back press calls goBack and cleared 200 ms later by resetBackRunnable. A second
	 * press inside that window skips goBack and falls through to the close logic.
	 */
	private boolean backPending;
	/**
	 * Turned on by the page through the bridge. closeWindow uploads the log once and then turns it
	 * off.
	 */
	private boolean logRequests;
	/**
	 * True from a successful popAd until closeAd; while set, back presses stop the ad instead of
	 * navigating.
	 */
	private boolean adVisible;
	/**
	 * Makes onAdClosed report to the page only once for each shown ad. popAd clears it when an ad
	 * shows and sets it when none can show, so a late close callback is ignored.
	 */
	private boolean adPopped;
	/**
	 * Set when a back press stops a visible ad; the close result then reports status 2 instead of
	 * 1.
	 */
	private boolean adClosedByUser;
	/**
	 * Set by the ad listener's click callback and reported as is_clicked 1 in the pop-ad result.
	 */
	private boolean adClicked;
	/**
	 * Title of the last page that loaded without error; used in the close dialog when no explicit
	 * message is set.
	 */
	private String pageTitle;
	/**
	 * Set by the page; when empty, the close dialog builds its title from pageTitle instead.
	 */
	private String closeConfirmMessage;
	// The URL of the page now shown, as the engine reports it; the bridge reads it on its own thread.
	private volatile String pageUrl;

	/**
	 * Holds RequestRecord entries with query parameters stripped; iterated by getRecordRequest
	 * when the log is uploaded.
	 */
	private RequestLogCache<RequestRecord> requestLog = new RequestLogCache<RequestRecord>(LOG_MAX_COUNT);

	/**
	 * At most one file-pick callback is pending at a time. This field serves the single-Uri
	 * callback, the array field serves onShowFileChooser, and startFileChooser answers any earlier
	 * one with null before replacing it.
	 */
	private ValueCallback<Uri> fileCallback;
	private ValueCallback<Uri[]> fileCallbackArray;
	
	// webview delegate
	private WebViewClient userViewClient;
	/**
	 * The proxies read these fields on every event, so a client set after construction takes
	 * effect at once; when a field is null the proxy falls back to the platform default.
	 */
	private WebChromeClient userChromeClient;
	/**
	 * Optional host hooks; every use checks it for null first, and without it login, keyboard,
	 * history and similar bridge calls do nothing.
	 */
	private QxWebClient client;

	// ad info
	private String adKey;
	/**
	 * JSON text from _initAd; showAd reads only its "orientation" key.
	 */
	private String adConfig;
	/**
	 * Id of the most recent bridge call that takes one (ad, login, keyboard). Each such call
	 * overwrites it, and every javascript callback uses the value held when the result is
	 * delivered.
	 */
	private int callbackId = -1;
	/**
	 * The current interstitial, or null; onMeasure and onLayout size it to the whole view.
	 */
	private InterstitialAdView adView;

	// Handlers
	private Handler mainHandler;

	// Runnables
	private CompletionStatusTask completionTask = new CompletionStatusTask();
	/**
	 * Written by _showToast on the bridge thread and read by toastRunnable on the main thread.
	 */
	private String toastMessage;

	/**
	 * Ends the 200 ms back-press window opened in handleBackPress.
	 */
	private Runnable resetBackRunnable = new Runnable() {
		@Override
		public void run() {
			backPending = false;
		}
	};

	/**
	 * With a non-empty token, answers the page at once with the token and user id. Otherwise asks
	 * the client to start login with REQUEST_LOGIN, whose answer arrives through
	 * handleActivityResult. With no client the token is empty and no client call is made, so the
	 * page gets no callback.
	 */
	private Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			String token = null;
			if (client != null) {
				token = client.getToken();
			} else {
				token = "";
			}
			
			if (!TextUtils.isEmpty(token)) {
				String uid = "";
				if (client != null) {
					uid = client.getUserId();
				}
				// The user id is percent-encoded before it goes into a quoted script argument.
				final String passport = Uri.encode(uid);
				webView.loadUrl(String.format("javascript: callbackLoginCompletedResult(%d, '%s', '%s');",
						callbackId, token, passport));
			} else if (client != null) {
				client.requestLogin(REQUEST_LOGIN);
			}
		}
	};

	/**
	 * Title show and hide are posted here because the bridge thread must not touch the host UI.
	 */
	private Runnable showTitleRunnable = new Runnable() {
		@Override
		public void run() {
			if (client != null) {
				client.showTitle();
			}
		}
	};

	private Runnable hideTitleRunnable = new Runnable() {
		@Override
		public void run() {
			if (client != null) {
				client.hideTitle();
			}
		}
	};

	/**
	 * Adds FLAG_FULLSCREEN to the window attributes and FLAG_LAYOUT_NO_LIMITS to the window. The
	 * cast requires the view's context to be an Activity.
	 */
	private Runnable fullScreenOnRunnable = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			WindowManager.LayoutParams attrs =
					((Activity)getContext()).getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			((Activity)getContext()).getWindow().setAttributes(attrs);
			((Activity)getContext()).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	};

	/**
	 * Clears the same two flags that fullScreenOnRunnable sets, again through the Activity cast.
	 */
	private Runnable fullScreenOffRunnable = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			WindowManager.LayoutParams attrs =
					((Activity)getContext()).getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity)getContext()).getWindow().setAttributes(attrs);
			((Activity)getContext()).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	};

	/**
	 * Orientation changes need an Activity context, just like the full-screen runnables.
	 */
	private Runnable portraitRunnable = new Runnable() {
		@Override
		public void run() {
			((Activity)getContext()).setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	};

	private Runnable landscapeRunnable = new Runnable() {
		@Override
		public void run() {
			((Activity)getContext()).setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	};

	/**
	 * The ad view is built and added on the main thread because creating and adding views from the
	 * bridge thread is not allowed.
	 */
	private Runnable initAdRunnable = new Runnable() {
		@Override
		public void run() {
			showAd();
		}
	};

	/**
	 * The message is parsed as HTML, and every TextView inside the toast's view is centred
	 * horizontally; a null view matches neither instanceof check and is skipped.
	 */
	private Runnable toastRunnable = new Runnable() {
		@Override
		public void run() {
			Toast toast = Toast.makeText(getContext(), Html.fromHtml(toastMessage), Toast.LENGTH_SHORT);
			setTextViewCenter(toast.getView());
			toast.show();
		}
	};

	/**
	 * popAd and closeAd change child views, so bridge and listener calls reach them through these
	 * posts.
	 */
	private Runnable popAdRunnable = new Runnable() {
		@Override
		public void run() {
			popAd();
		}
	};

	private Runnable closeAdRunnable = new Runnable() {
		@Override
		public void run() {
			closeAd();
		}
	};

	// Constructors 
	public QxWebView(Context context) {
		// With null attrs, obtainStyledAttributes yields defaults, so video full screen support
		// stays on.
		this(context, null);
	}

	public QxWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute must be read before initWebView, which chooses the chrome client from
		// supportVideoFullScreen.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.QxWebView);
		supportVideoFullScreen = a.getBoolean(
				R.styleable.QxWebView_supportVideoFullScreen, true);
		a.recycle();
		initWebView(context);

		// Every post from the bridge thread and the ad listener goes through this main-looper
		// Handler.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/*
	 * Initialize and setup WebView
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled",
		"ObsoleteSdkInt" })
	private void initWebView(Context context) {
		webView = new WebView(context);
		// The layout params are nominal; onMeasure and onLayout always size the WebView to the
		// full view.
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		
		// App cache lives in the application's cache directory with no size cap (Long.MAX_VALUE).
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		
		settings.setAllowFileAccess(true);
		
		webView.setDrawingCacheEnabled(true);

		// setLayerType is overridden below to forward to the WebView, so these layer choices apply
		// to the WebView, not to this group.
		if (Build.VERSION.SDK_INT >= 19) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		} else if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		
		// The bridge object is registered under the name page scripts use to reach the
		// underscore-prefixed methods.
		webView.addJavascriptInterface(new KankanJsInterface(), "kankan");
		// The proxies are installed once here; setWebViewClient and setWebChromeClient only store
		// user clients for the proxies to forward to.
		webView.setWebViewClient(new ViewClientProxy());
		webView.setWebChromeClient(supportVideoFullScreen ? new VideoChromeClientProxy() : new ChromeClientProxy());
	}

	@SuppressWarnings("deprecation")
	private void syncCookies(Context context, String url) {
		try {
			// sync existing cookies
			CookieSyncManager.createInstance(context);
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			
			String cookie = cm.getCookie(url);
			if (cookie != null) {
				cm.setCookie(url, cookie);
			}

			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {}
	}

	/**
	 * Adds the pair only when the URL lacks that parameter and the value is non-empty. For
	 * example, a URL already carrying _token keeps its own value, and a null carrier is left out.
	 */
	private static void appendParam(
			Uri.Builder builder, Set<String> existings, String param, String value) {
		if (!existings.contains(param) && !TextUtils.isEmpty(value)) {
			builder.appendQueryParameter(param, value);
		}
	}

	@SuppressLint("NewApi")
	private void startFileChooser(ValueCallback<Uri> uri, ValueCallback<Uri[]> uris) {
		if (fileCallback != null) {
			fileCallback.onReceiveValue(null);
		}
		fileCallback = uri;
		if (fileCallbackArray != null) {
			fileCallbackArray.onReceiveValue(null);
		}
		fileCallbackArray = uris;

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		if (getContext() instanceof Activity) {
			String chooserTitle = getContext().getString(R.string.file_browser);
			((Activity)getContext()).startActivityForResult(
					Intent.createChooser(i, chooserTitle), REQUEST_FILE);
		}
	}

	/**
	 * Runs the task on the main looper; callers from the bridge thread depend on this for all view
	 * work.
	 */
	private void postToMain(Runnable r) {
		mainHandler.post(r);
	}

	@SuppressLint({ "DefaultLocale", "ObsoleteSdkInt" })
	private static String getPackageInfoJson(PackageManager pm, String packageName) {
		String ret = null;
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			if (pi == null) {
				ret = String.format("{\"package_name\":\"%s\",\"status\":-1}", packageName);
			} else {
				if (Build.VERSION.SDK_INT >= 9) {
					ret = String.format(
							"{\"package_name\":\"%s\",\"status\":1,\"version_name\":\"%s\",\"version_code\":%d,\"first_install\":%d,\"last_update\":%d}", 
							pi.packageName, pi.versionName, pi.versionCode, pi.firstInstallTime, pi.lastUpdateTime);
				} else {
					ret = String.format(
							"{\"package_name\":\"%s\",\"status\":1,\"version_name\":\"%s\",\"version_code\":%d}", 
							pi.packageName, pi.versionName, pi.versionCode);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			ret = String.format("{\"package_name\":\"%s\",\"status\":-1}", packageName);
		}
		return ret;
	}

	/**
	 * True only when the URL has a host that matches a built-in domain or a domain from
	 * setQxDomain. An empty URL or a URL without a host, such as about:blank, gives false.
	 */
	private static boolean isTrustedHost(String url) {
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
	
			if (!TextUtils.isEmpty(host)) {
				for (String domain : defaultDomains) {
					if (matchesDomain(host, domain)) {
						return true;
					}
				}
	
				if (qxDomains != null) {
					for (String domain : qxDomains) {
						if (matchesDomain(host, domain)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Compares case-insensitively and ignores a leading dot on the domain. The host must equal the
	 * domain or end with "." plus the domain: m.example.com matches example.com, but
	 * notexample.com does not. An empty domain never matches.
	 */
	private static boolean matchesDomain(String host, String domain) {
		if (TextUtils.isEmpty(domain)) {
			return false;
		}
		String d = domain.toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		String h = host.toLowerCase(Locale.US);
		return h.equals(d) || h.endsWith("." + d);
	}
	
	/**
	 * Appends a millisecond timestamp as "_" plus device and app fields from AdConfig and Build;
	 * parameters the URL already has are kept. The locale is country then language, for example
	 * "US_en".
	 */
	private static String addCommonParams(String url) {
		Uri uri = Uri.parse(url);
		Set<String> existings = uri.getQueryParameterNames();
		Uri.Builder builder = uri.buildUpon();

		appendParam(builder, existings, "_",
				Long.toString(System.currentTimeMillis()));
		appendParam(builder, existings, "_udid", AdConfig.udid);
		appendParam(builder, existings, "_channel", AdConfig.channel);
		appendParam(builder, existings, "_model", Build.MODEL);
		appendParam(builder, existings, "_brand", Build.MANUFACTURER);
		appendParam(builder, existings, "_ov", AdConfig.osVersion);
		appendParam(builder, existings, "_v", AdConfig.appVersion);
		appendParam(builder, existings, "_package", AdConfig.packageName);
		appendParam(builder, existings, "_locale",
				Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage());
		appendParam(builder, existings, "_carrier", AdConfig.carrier);
		appendParam(builder, existings, "_resolution", AdConfig.resolution);
		appendParam(builder, existings, "_aid", AdConfig.aid);
		appendParam(builder, existings, "_android_id", AdConfig.androidId);
		appendParam(builder, existings, "_token", AdConfig.accessToken);

		return builder.toString();
	}
	
	private static String removeCommonParams(String url) {
		Uri uri = Uri.parse(url);
		// An opaque URL such as about:blank has no query to clean.
		if (uri.isOpaque()) {
			return url;
		}
		// Scheme, host and path, without the query.
		url = uri.buildUpon().clearQuery().fragment(null).build().toString();
		
		// A LinkedHashSet keeps key order. A repeated key appears once and keeps only its first
		// value, since getQueryParameter returns the first.
		LinkedHashSet<String> existings = new LinkedHashSet<String>(uri.getQueryParameterNames());
		Uri.Builder builder = Uri.parse(url).buildUpon();

		existings.remove("_");
		existings.remove("_udid");
		existings.remove("_channel");
		existings.remove("_model");
		existings.remove("_brand");
		existings.remove("_ov");
		existings.remove("_v");
		existings.remove("_package");
		existings.remove("_locale");
		existings.remove("_carrier");
		existings.remove("_resolution");
		existings.remove("_aid");
		existings.remove("_android_id");
		existings.remove("_token");
		
		for (String key : existings) {
			builder.appendQueryParameter(key, uri.getQueryParameter(key));
		}

		return builder.toString();
	}
	
	/**
	 * Each uploaded entry carries a timestamp, the device JSON and a type tag.
	 */
	private JSONObject createLogEntry(String type) throws JSONException {
		JSONObject entry = new JSONObject();
		entry.put("timestamp", System.currentTimeMillis());
		entry.put("devices_info", DeviceInfo.getDeviceJson(getContext()));
		entry.put("type", type);
		return entry;
	}
	
	/**
	 * Encodes the payload with PayloadEncoder and enqueues it with no callback, so the upload
	 * result is never seen here.
	 */
	private void uploadLog() {
		HttpRequest request = HttpRequest.create(Endpoints.LogEndpoints.getUrl());
		String payload = getUploadData();
		request.setBody(PayloadEncoder.encode(payload));
		RequestDispatcher.enqueue(request, null, (HttpCallback)null, 0, null);
	}
	
	/**
	 * Each record becomes an object with url, action and timestamp, in the cache's iteration
	 * order.
	 */
	private JSONArray getRecordRequest() throws JSONException {
		JSONArray json = new JSONArray();
		for (RequestRecord record : requestLog) {
			JSONObject obj = new JSONObject();
			obj.put("url", record.getUrl());
			obj.put("action", record.getAction());
			obj.put("timestamp", record.getTimestamp());
			json.put(obj);
		}
		
		return json;
	}
	
	/**
	 * The record array is stored as a string value, not as a nested array. If building the entry
	 * itself fails, the payload is an empty string.
	 */
	private String getUploadData() {
		JSONObject json = null;
		try {
			json = createLogEntry("webview_request_log");
			json.put("webview_record", getRecordRequest().toString());
		} catch (JSONException e) {
		}

		return json != null ? json.toString() : "";
	}
	
	/*
	 * Functions for external access
	 */
	private void showAd() {
		// Ad tracking is refreshed only the first time a key is used in the process, because the
		// key set is static and shared by all instances.
		if (shownAdKeys == null || !shownAdKeys.contains(adKey)) {
			AdTrackingManager.refreshAds(getContext(), adKey);
			if (shownAdKeys == null) {
				shownAdKeys = new HashSet<String>();
			}
			shownAdKeys.add(adKey);
		}
		
		// Muted, and not shown automatically: the ad appears only when popAd calls showIfReady.
		final InterstitialAdView ad = new InterstitialAdView(getContext())
				.setMuted(true).setAutoShow(false);
		ad.setAdKey(adKey);

		// Only "landscape" or "portrait" change the ad's orientation; any other value, a missing
		// config or bad JSON leaves the ad's defaults.
		String orientation = null;
		if (adConfig != null) {
			try {
				JSONObject adConfigJson = new JSONObject(adConfig);
				orientation = adConfigJson.optString("orientation");
			} catch (JSONException exception) {}
		}

		if ("landscape".equals(orientation)) {
			ad.setLandscape(true);
			ad.setPortrait(false);
		} else if ("portrait".equals(orientation)) {
			ad.setLandscape(false);
			ad.setPortrait(true);
		}

		// Added after the WebView so it draws on top; onMeasure and onLayout give it the full view
		// size.
		addView(ad);

		ad.setListener(new AdListener() {
			@Override
			public void onAdImpression(int vendorIdx) {
			}

			@Override
			public void onAdFailed(int vendorIdx, int reason) {
			}

			@Override
			public void onAdInfo(String link) {
				DeepLinkDispatcher.openLink(getContext(), link);
			}

			@Override
			public void onAdClosed(final int vendorIdx) {
				// The adPopped guard makes one close notify the page once. The view is removed
				// first, then the result runs in its own post: status 2 if a back press stopped
				// the ad, otherwise 1, with the click flag and vendor name.
				if (!adPopped) {
					adPopped = true;
					mainHandler.post(closeAdRunnable);

					postToMain(new Runnable() {
						@Override
						public void run() {
							String ret = String.format("{\"status\":%d,\"is_clicked\":%d,\"vendor\":\"%s\"}",
									adClosedByUser ? 2 : 1, adClicked ? 1 : 0, AdManager.getVendorName(vendorIdx));
							webView.loadUrl(String.format("javascript: callbackPopAdResult(%d, '%s');",
									callbackId, ret));
						}
					});
				}
			}

			@Override
			public void onAdReceived(int vendorIdx) {
				// Tells the page the ad loaded by calling its init callback with 1.
				postToMain(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(String.format("javascript: callbackInitAdResult(%d, 1);",
								callbackId));
					}
				});
			}

			@Override
			public void onAdClicked(int vendorIdx) {
				adClicked = true;
			}
		});
		ad.loadAd();

		// Stored only after loadAd, so popAd and handleBackPress see the new view from then on.
		adView = ad;
	}
	
	private void popAd() {
		// If no ad exists or it is not ready, the ad is removed and the page gets status -1.
		// Setting adPopped keeps any later close callback from sending a second result.
		if (adView == null || !adView.showIfReady()) {
			adPopped = true;
			closeAd();
			webView.loadUrl(String.format("javascript: callbackPopAdResult(%d, '%s');",
					callbackId, "{\"status\":-1}"));
		} else {
			// A shown ad resets the per-show flags so the close result describes this showing
			// only.
			adVisible = true;
			adPopped = false;
			adClosedByUser = false;
			adClicked = false;
		}
	}

	private void closeAd() {
		// With no ad present this only clears adVisible.
		if (adView != null) {
			adView.stopAd();
			removeView(adView);
			adView = null;
		}
		adVisible = false;
	}

	/*
	 * Functions for other class callbacks
	 */

	public static void setQxDomain(String[] domains) {
		// Replaces the extra domain list for all instances; null leaves only the built-in domains.
		qxDomains = domains;
	}

	/**
	 * Walks the view tree depth-first and centres every TextView it finds.
	 */
	private static void setTextViewCenter(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				setTextViewCenter(group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView)view).setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}
	
	/*
	 * Delegate functions
	 */
	// Stop the webview
	public void stopLoading() {
		webView.stopLoading();
	}

	// Load address to webview
	public void loadUrl(String url) {
		// Clearing the error flag lets the new page's progress and title reach the client again.
		pageErrored = false;
		// Only URLs on matching hosts get the common parameters; other URLs load unchanged.
		if (isTrustedHost(url)) {
			url = addCommonParams(url);
		}

		// sync cookies manually before Android 5.0
		if (Build.VERSION.SDK_INT < 21) {
			syncCookies(getContext(), url);
		}

		webView.loadUrl(url);
	}

	// handle back button
	protected void handleBackPress(boolean isBackPressed) {
		// Checked in order: stop a visible ad; go back in history if allowed; close at once when
		// no confirmation applies; let the client handle the close; otherwise show a dialog.
		// Confirmation applies only when confirmOnClose is set and either the message or the page
		// title is non-empty.
		if (adVisible && adView != null) {
			adClosedByUser =true;
			adView.stopAd();
		} else if (!backPending && isBackPressed && webView.canGoBack()) {
			backPending = true;
			mainHandler.postDelayed(resetBackRunnable, 200);
			webView.goBack();
		} else if (!confirmOnClose || (TextUtils.isEmpty(closeConfirmMessage)
				&& TextUtils.isEmpty(pageTitle))) {
			closeWindow();
		} else if (client == null || !client.handleClose(closeConfirmMessage)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// An explicit message wins; otherwise the title is a formatted string that includes
			// the page title.
			if (TextUtils.isEmpty(closeConfirmMessage)) {
				builder.setTitle(getContext().getString(R.string
						.dialog_web_exit_msg, pageTitle));
			} else {
				builder.setTitle(closeConfirmMessage);
			}
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeWindow();
				}
			});
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}
	}

	// result of the activity started before
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only for the two request codes, so the host can skip its own handling of
		// them.
		boolean handled = false;

		if (requestCode == REQUEST_LOGIN) {
			// A successful login returns the token and encoded user id; any other result calls the
			// page callback with null for both.
			if (resultCode == Activity.RESULT_OK) {
				final String token = client != null ? client.getToken() : "";
				String uid = client != null ? client.getUserId() : "";
				final String passport = Uri.encode(uid);
				webView.loadUrl(String.format("javascript: callbackLoginCompletedResult(%d, '%s', '%s');",
						callbackId, token, passport));
			} else {
				webView.loadUrl(String.format("javascript: callbackLoginCompletedResult(%d, null, null);",
						callbackId));
			}
			
			handled = true;
		} else if (requestCode == REQUEST_FILE) {
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK but no data, any pending callback is left as it is.
				if (data != null) {
					if (fileCallback != null) {
						fileCallback.onReceiveValue(data.getData());
						fileCallback = null;
					} else if (fileCallbackArray != null) {
						Uri[] uris = null;
						try {
							// The array callback gets a one-element array parsed from the data
							// string; if parsing throws, it gets null.
							uris = new Uri[]{Uri.parse(data.getDataString())};
						} catch (Exception e) {}
						fileCallbackArray.onReceiveValue(uris);
						fileCallbackArray = null;
					}
				}
			} else {
				if (fileCallback != null) {
					fileCallback.onReceiveValue(null);
					fileCallback = null;
				} else if (fileCallbackArray != null) {
					fileCallbackArray.onReceiveValue(null);
					fileCallbackArray = null;
				}
			}
			
			handled = true;
		}

		return handled;
	}

	// Destroy the webview
	public void destroyWebView() {
		// Destroys only the WebView; this view and any ad view stay attached.
		webView.destroy();
	}

	// ActivityLifeCycle callbacks
	@SuppressLint({ "NewApi", "ObsoleteSdkInt" })
	public void onResume() {
		// The version guards keep onResume and onPause from running below API 8.
		if (Build.VERSION.SDK_INT >= 8) {
			webView.onResume();
		}
	}

	@SuppressLint({ "NewApi", "ObsoleteSdkInt" })
	public void onPause() {
		if (Build.VERSION.SDK_INT >= 8) {
			webView.onPause();
		}
	}

	public void onBackPressed() {
		// Passing true allows history navigation; handleBackPress with false skips goBack and goes
		// straight to the close logic.
		handleBackPress(true);
	}

	public void closeWindow() {
		// The log is uploaded once per logging session, since the flag is cleared right after.
		// client.refresh is the only host hook called; no Activity is closed here.
		if (logRequests) {
			uploadLog();
			logRequests = false;
		}
		
		if (client != null) {
			client.refresh();
		}
	}

	// Get WebSettings for customize
	public WebSettings getSettings() {
		return webView.getSettings();
	}

	// Layout override
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores the given bounds and uses the size stored by onMeasure, so both children fill
		// the view from its top-left corner.
		webView.layout(0, 0, viewWidth, viewHeight);
		if (adView != null) {
			adView.layout(0, 0, viewWidth, viewHeight);
		}
	}

	// Measure override
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever their mode, so an AT_MOST spec is filled completely.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// These sizes are also what the bridge reports for the width and height properties.
		if (viewWidth != w || viewHeight != h) {
			viewWidth = w;
			viewHeight = h;
		}

		// Both children are measured with EXACTLY the same size, so the ad covers the page
		// entirely.
		webView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

		if (adView != null) {
			adView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(w, h);
	}

	/*
	 * Functions for customizing WebView
	 */
	@Override
	public void setHorizontalScrollBarEnabled(boolean b) {
		webView.setHorizontalScrollBarEnabled(b);
	}

	@SuppressLint("ObsoleteSdkInt")
	@Override
	public void setLayerType(int layerType, Paint paint) {
		// Forwards to the WebView rather than this group, so this view itself never gets a layer.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(layerType, paint);
		}
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean b) {
		webView.setVerticalScrollBarEnabled(b);
	}

	public void setQxWebClient(QxWebClient client) {
		// May be set at any time; every use reads the field fresh and checks it for null.
		this.client = client;
	}
	
	public void setWebChromeClient(WebChromeClient client) {
		userChromeClient = client;
	}

	public void setWebViewClient(WebViewClient client) {
		userViewClient = client;
	}

	private class CompletionStatusTask implements Runnable {
		/**
		 * One instance is reused for every status post, so a status set again before an earlier
		 * post runs is what both runs deliver.
		 */
		private int statusCode;
		private String statusMessage;

		private void setStatus(int statusCode, String statusMessage) {
			this.statusCode = statusCode;
			this.statusMessage = statusMessage;
		}

		@Override
		public void run() {
			if (client != null) {
				client.onCompletionStatus(statusCode, statusMessage);
			}
		}
	}

	// Javascript interface
	private class KankanJsInterface {
		@JavascriptInterface
		public void _addWebviewRequestLog() {
			// Starts recording page events until closeWindow uploads them.
			logRequests = true;
		}
		
		@JavascriptInterface
		public void _addShortcut(final String shortcutId, final String iconUrl,
				final String action) {
			// Does nothing if a shortcut with this id exists. Otherwise it loads the icon and adds
			// a shortcut whose deep link carries the percent-encoded action.
			boolean idExists = ShortcutHelper.hasShortcut(getContext(), shortcutId);
			if (!idExists) {
				ImageLoader.load(iconUrl, new ImageLoader.LoadCallback() {
					@Override
					public void onLoaded(String url, Bitmap b) {
						String data = String.format("truecolor-kankan://view?action=%s", Uri.encode(action));
						ShortcutHelper.addShortcut(getContext(), shortcutId, b, data);
					}
				});
			}
		}

		@JavascriptInterface
		public void _addShortcutIntent(final String shortcutId, final String iconUrl,
				final String intent) {
			// Same as _addShortcut, but the encoded value goes into the link's intent parameter.
			boolean idExists = ShortcutHelper.hasShortcut(getContext(), shortcutId);
			if (!idExists) {
				ImageLoader.load(iconUrl, new ImageLoader.LoadCallback() {
					@Override
					public void onLoaded(String url, Bitmap b) {
						String data = String.format("truecolor-kankan://view?intent=%s", Uri.encode(intent));
						ShortcutHelper.addShortcut(getContext(), shortcutId, b, data);
					}
				});
			}
		}

		@JavascriptInterface
		public void _closeWindow() {
			closeWindow();
		}

		@JavascriptInterface
		public void _getCompletedStatus(int statusCode, String statusMessage) {
			// Stores the status and hands it to the client on the main thread.
			completionTask.setStatus(statusCode, statusMessage);
			postToMain(completionTask);
		}

		@JavascriptInterface
		public String _getPackageInfo(String packageName) {
			return getPackageInfoJson(getContext().getPackageManager(), packageName);
		}

		@JavascriptInterface
		public String _getPackageInfos(String packageNames) {
			// Takes a JSON array of package names and returns a JSON array of per-package results;
			// empty entries are skipped. Invalid input JSON returns "[]". For example, ["a",""]
			// gives a one-element array for "a".
			String result = "[]";
			try {
				PackageManager pm = getContext().getPackageManager();
				JSONArray packages = new JSONArray(packageNames);
				
				StringBuilder sb = new StringBuilder();
				sb.append('[');
				boolean first = true;
				int packageCount = packages.length();
				for (int i = 0; i < packageCount; i++) {
					String packageName = packages.optString(i);
					if (!TextUtils.isEmpty(packageName)) {
						if (first) {
							first = false;
						} else {
							sb.append(',');
						}
						sb.append(getPackageInfoJson(pm, packageName));
					}
				}
				sb.append(']');
				
				result = sb.toString();
			} catch (JSONException jsone) {}
			
			return result;
		}

		@JavascriptInterface
		public String _getWebviewProperty(String propName) {
			// Unknown names return an empty string. "dpi" gives the display density as a float
			// string, such as "2.0".
			String ret = "";
			if ("width".equals(propName)) {
				ret = String.valueOf(viewWidth);
			} else if ("height".equals(propName)) {
				ret = String.valueOf(viewHeight);
			} else if ("dpi".equals(propName)) {
				ret = String.valueOf(getResources().getDisplayMetrics().density);
			} else if ("token".equals(propName)) {
				// Only a page of a trusted host gets the user's token.
				if (client != null && isTrustedHost(pageUrl)) {
					ret = client.getToken();
				} else {
					ret = "";
				}
			} else if ("version".equals(propName)) {
				ret = AdConfig.appVersion;
			}
			return ret;
		}

		@JavascriptInterface
		public void _initAd(int cbId, String key, String config) {
			// Stores the id, key and config for showAd, which then runs on the main thread.
			callbackId = cbId;
			adKey = key;
			adConfig = config;

			postToMain(initAdRunnable);
		}

		@JavascriptInterface
		public void _popAd(int cbId) {
			callbackId = cbId;
			postToMain(popAdRunnable);
		}
		
		@JavascriptInterface
		public void _popupKeyboard(int cbId, String unicode, String keyboardType,
				boolean autoCapitalize) {
			callbackId = cbId;
			if (client != null) {
				client.popupKeyboard(unicode, keyboardType, autoCapitalize);
			}
		}

		@JavascriptInterface
		public void _popupLoginView(int cbId) {
			// Login runs on the main thread because it may start an Activity through the client.
			callbackId = cbId;
			postToMain(loginRunnable);
		}

		@JavascriptInterface
		public void _setCollection(int cid, int collected, String intent,
				String image, String text, int vid) {
			if (client != null) {
				client.setCollection(cid, collected, intent, image, text, vid);
			}
		}

		@JavascriptInterface
		public void _setHistory(int pid, int vid, String title,
				String image, String content, String extra, int porn) {
			if (client != null) {
				client.setHistory(pid, vid, title, image, content, extra, porn);
			}
		}

		@JavascriptInterface
		public void _setWebviewProperty(String name, String value) {
			// Unrecognised names and orientation values are ignored. closeConfirm is true only for
			// "true" in any letter case, as parseBoolean reads it.
			if ("showTitle".equals(name)) {
				if ("true".equals(value)) {
					postToMain(showTitleRunnable);
				} else {
					postToMain(hideTitleRunnable);
				}
			} else if ("fullScreen".equals(name)) {
				if ("true".equals(value)) {
					postToMain(fullScreenOnRunnable);
				} else {
					postToMain(fullScreenOffRunnable);
				}
			} else if ("orientation".equals(name)) {
				if ("portrait".equals(value)) {
					postToMain(portraitRunnable);
				} else if ("landscape".equals(value)) {
					postToMain(landscapeRunnable);
				}
			} else if ("closeConfirm".equals(name)) {
				QxWebView.this.confirmOnClose = Boolean.parseBoolean(value);
			} else if ("closeConfirmMessage".equals(name)) {
				QxWebView.this.closeConfirmMessage = value;
			}
		}

		@JavascriptInterface
		public void _shareContent(String text) {
			// Opens a plain-text share chooser directly from the bridge call.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setType("text/plain");
			getContext().startActivity(Intent.createChooser(intent,
					getResources().getText(R.string.share_to)));
		}

		@JavascriptInterface
		public void _shareToFacebook(String gameName, String gameSummary,
				String gameUrl, String imageUrl) {
			if (client != null) {
				client.shareToFacebook(gameName, gameSummary, gameUrl, imageUrl);
			}
		}

		@JavascriptInterface
		public void _showToast(String content) {
			// The message is stored before posting so toastRunnable reads it on the main thread.
			toastMessage = content;
			postToMain(toastRunnable);
		}

		@JavascriptInterface
		public void _unlockStatus(boolean success) {
			// Both client calls run on the bridge thread.
			if (client != null) {
				client.setUnlocked(success);
				client.refresh();
			}
		}
	}

	// WebViewClient
	private class ViewClientProxy extends WebViewClient {
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// Keeps pageUrl current so the token check in _getWebviewProperty tests the page
			// actually shown.
			pageUrl = url;
			if (userViewClient != null) {
				userViewClient.doUpdateVisitedHistory(view, url, isReload);
			} else {
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			if (userViewClient != null) {
				userViewClient.onFormResubmission(view, dontResend, resend);
			} else {
				super.onFormResubmission(view, dontResend, resend);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if (userViewClient != null) {
				userViewClient.onLoadResource(view, url);
			} else {
				super.onLoadResource(view, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (logRequests) {
				requestLog.add(new RequestRecord(removeCommonParams(url), "onPageFinished", System.currentTimeMillis()));
			}
			
			if (userViewClient != null) {
				userViewClient.onPageFinished(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (logRequests) {
				requestLog.add(new RequestRecord(removeCommonParams(url), "onPageStarted", System.currentTimeMillis()));
			}
			
			if (client != null) {
				client.onProgress(0);
			}
			if (userViewClient != null) {
				userViewClient.onPageStarted(view, url, favicon);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
			// Below API 21 the request is neither forwarded nor handled.
			if (Build.VERSION.SDK_INT >= 21) {
				if (userViewClient != null) {
					userViewClient.onReceivedClientCertRequest(view, request);
				} else {
					super.onReceivedClientCertRequest(view, request);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (logRequests) {
				requestLog.add(new RequestRecord(removeCommonParams(failingUrl), "onReceivedError errorCode = " + errorCode + " description = " + description, System.currentTimeMillis()));
			}
			
			pageErrored = true;
			if (client != null) {
				client.onPageError();
			}
			if (userViewClient != null) {
				userViewClient.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			if (userViewClient != null) {
				userViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			if (Build.VERSION.SDK_INT >= 12) {
				if (userViewClient != null) {
					userViewClient.onReceivedLoginRequest(view, realm, account, args);
				} else {
					super.onReceivedLoginRequest(view, realm, account, args);
				}
			}
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			if (userViewClient != null) {
				userViewClient.onReceivedSslError(view, handler, error);
			} else if (client == null || !client.onSslError(handler)){
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.ssl_confirm_msg);
				builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});
				builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
						if (webView.canGoBack()) {
							webView.goBack();
						}
					}
				});
				builder.show();
			}
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (userViewClient != null) {
				userViewClient.onScaleChanged(view, oldScale, newScale);
			} else {
				super.onScaleChanged(view, oldScale, newScale);
			}
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			if (userViewClient != null) {
				userViewClient.onUnhandledKeyEvent(view, event);
			} else {
				super.onUnhandledKeyEvent(view, event);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse response = null;
			if (Build.VERSION.SDK_INT >= 21) {
				if (userViewClient != null) {
					response = userViewClient.shouldInterceptRequest(view, request);
				} else {
					response = super.shouldInterceptRequest(view, request);
				}
			}

			return response;
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = null;
			if (Build.VERSION.SDK_INT >= 11) {
				if (userViewClient != null) {
					response = userViewClient.shouldInterceptRequest(view, url);
				} else {
					response = super.shouldInterceptRequest(view, url);
				}
			}

			return response;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			if (userViewClient != null) {
				return userViewClient.shouldOverrideKeyEvent(view, event);
			}
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean override = true;

			confirmOnClose = false;
			if (url.startsWith("http") || url.startsWith("https")) {
				override = false;
				super.shouldOverrideUrlLoading(view, url);
			} else if (userViewClient == null
					|| !userViewClient.shouldOverrideUrlLoading(view, url)) {
				DeepLinkDispatcher.openLink(getContext(), url);
			}

			return override;
		}
	}

	// WebChromeClient
	private class ChromeClientProxy extends WebChromeClient {
		/**
		 * Forwards each chrome event to the user client when one is set, otherwise to the platform
		 * default.
		 */
		@Override
		public Bitmap getDefaultVideoPoster() {
			Bitmap bm = null;
			if (userChromeClient != null) {
				bm = userChromeClient.getDefaultVideoPoster();
			} else {
				bm = super.getDefaultVideoPoster();
			}
			return bm;
		}

		@Override
		public View getVideoLoadingProgressView() {
			View v = null;
			if (userChromeClient != null) {
				v = userChromeClient.getVideoLoadingProgressView();
			} else {
				v = super.getVideoLoadingProgressView();
			}
			return v;
		}

		@Override
		public void getVisitedHistory(ValueCallback<String[]> callback) {
			if (userChromeClient != null) {
				userChromeClient.getVisitedHistory(callback);
			} else {
				super.getVisitedHistory(callback);
			}
		}

		@Override
		public void onCloseWindow(WebView window) {
			if (userChromeClient != null) {
				userChromeClient.onCloseWindow(window);
			} else {
				super.onCloseWindow(window);
			}
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			if (userChromeClient != null) {
				userChromeClient.onConsoleMessage(message, lineNumber, sourceID);
			} else {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			boolean ret = false;
			if (userChromeClient != null) {
				ret = userChromeClient.onConsoleMessage(consoleMessage);
			} else {
				ret = super.onConsoleMessage(consoleMessage);
			}
			return ret;
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			boolean ret = false;
			if (userChromeClient != null) {
				ret = userChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			} else {
				ret = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}
			return ret;
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
			if (userChromeClient != null) {
				userChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
			} else {
				super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
			}
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			if (userChromeClient != null) {
				userChromeClient.onGeolocationPermissionsHidePrompt();
			} else {
				super.onGeolocationPermissionsHidePrompt();
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			boolean ret = false;
			if (userChromeClient != null) {
				ret = userChromeClient.onJsAlert(view, url, message, result);
			} else {
				ret = super.onJsAlert(view, url, message, result);
			}
			return ret;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			boolean ret = false;
			if (userChromeClient != null) {
				ret = userChromeClient.onJsBeforeUnload(view, url, message, result);
			} else {
				ret = super.onJsBeforeUnload(view, url, message, result);
			}
			return ret;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			boolean ret = false;
			if (userChromeClient != null) {
				ret = userChromeClient.onJsConfirm(view, url, message, result);
			} else {
				ret = super.onJsConfirm(view, url, message, result);
			}
			return ret;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			boolean ret = false;
			if (userChromeClient != null) {
				ret = userChromeClient.onJsPrompt(view, url, message, defaultValue, result);
			} else {
				ret = super.onJsPrompt(view, url, message, defaultValue, result);
			}
			return ret;
		}

		@Override
		public boolean onJsTimeout() {
			boolean ret = false;
			if (userChromeClient != null) {
				ret = userChromeClient.onJsTimeout();
			} else {
				ret = super.onJsTimeout();
			}
			return ret;
		}

		@SuppressLint("NewApi")
		@Override
		public void onPermissionRequest(PermissionRequest request) {
			if (Build.VERSION.SDK_INT >= 21) {
				if (userChromeClient != null) {
					userChromeClient.onPermissionRequest(request);
				} else {
					super.onPermissionRequest(request);
				}
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onPermissionRequestCanceled(PermissionRequest request) {
			if (Build.VERSION.SDK_INT >= 21) {
				if (userChromeClient != null) {
					userChromeClient.onPermissionRequestCanceled(request);
				} else {
					super.onPermissionRequestCanceled(request);
				}
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (client != null && !pageErrored) {
				if (newProgress >= 100) {
					client.onPageLoaded();
				} else {
					client.onProgress(newProgress);
				}
			}
			if (userChromeClient != null) {
				userChromeClient.onProgressChanged(view, newProgress);
			} else {
				super.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
			if (userChromeClient != null) {
				userChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
			}else {
				super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			if (userChromeClient != null) {
				userChromeClient.onReceivedIcon(view, icon);
			}else {
				super.onReceivedIcon(view, icon);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (!pageErrored) {
				pageTitle = title;
				if (client != null) {
					client.onTitleChanged(title);
				}
			}
			
			if (userChromeClient != null) {
				userChromeClient.onReceivedTitle(view, title);
			}else {
				super.onReceivedTitle(view, title);
			}
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			if (userChromeClient != null) {
				userChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
			}else {
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}
		}

		@Override
		public void onRequestFocus(WebView view) {
			if (userChromeClient != null) {
				userChromeClient.onRequestFocus(view);
			}else {
				super.onRequestFocus(view);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (userChromeClient != null) {
				userChromeClient.onShowCustomView(view, callback);
			} else {
				super.onShowCustomView(view, callback);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			startFileChooser(null, filePathCallback);
			return true;
		}

		/**
		 * These overloads are not overrides. All of them route to startFileChooser with the
		 * single-Uri callback, and the accept type and capture arguments are ignored.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, null);
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg, acceptType, null);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			startFileChooser(uploadMsg, null);
		}
	}
	
	// WebChromeClient supporting full screen
	private class VideoChromeClientProxy extends ChromeClientProxy {
		/**
		 * The plain ChromeClientProxy does not override onHideCustomView, so this subclass
		 * forwards it to the user client only when video full screen is enabled.
		 */
		@Override
		public void onHideCustomView() {
			if (userChromeClient != null) {
				userChromeClient.onHideCustomView();
			} else {
				super.onHideCustomView();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// Below API 14 the orientation-aware custom view request is ignored.
			if (Build.VERSION.SDK_INT >= 14) {
				if (userChromeClient != null) {
					userChromeClient.onShowCustomView(view, requestedOrientation, callback);
				} else {
					super.onShowCustomView(view, requestedOrientation, callback);
				}
			}
		}
	}
}
