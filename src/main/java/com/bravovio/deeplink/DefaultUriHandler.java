/*
 * Chooses an action for a URI by scheme and then by host: it opens external browser links,
 * resolves redirect links on a background task, opens web pages, and turns app links that carry
 * JSON data into open, store or download dialogs. Redirect results are cached per URL in a shared
 * concurrent map and fed back through DeepLinkDispatcher. Callbacks and dialogs are posted to a
 * main-looper handler that is created lazily and shared by the class. handleAppLink picks the
 * dialog from the parsed AppInfo and from whether the target package is installed.
 */
package com.bravovio.deeplink;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravovio.DeviceInfo;
import com.bravovio.task.ContextTask;
import com.bravovio.task.TaskUtils;
import com.bravovio.util.ApkDownloader;
import com.bravovio.util.ParamsBuilder;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpResponse;
import com.bravovio.web.RequestDispatcher;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultUriHandler implements UriHandler {
	private static List<String> ignoredSchemes = new ArrayList<String>();
	private static ConcurrentHashMap<String, String> redirectCache = new ConcurrentHashMap<String, String>();
	private static Handler mainHandler;

	@Override
	public boolean handleUri(Context context, Uri uri, NavigationCallback navigationCallback, Bundle extras) {
		boolean handled = false;
		if (uri != null) {
			final String scheme = uri.getScheme();
			final String urlString = uri.toString();
			if ("outhttp".equals(scheme) || "outhttps".equals(scheme)) {
				Uri httpUri = Uri.parse(urlString.substring(3));
				Intent intent = new Intent(Intent.ACTION_VIEW, httpUri);
				context.startActivity(intent);
				handled = true;
			} else if ("runhttp".equals(scheme) || "runhttps".equals(scheme)) {
				if(navigationCallback != null){
					getMainHandler().post(new Runnable(){
						@Override
						public void run() {
							navigationCallback.onStart(context, null);
						}
					});
				}

				String url = urlString.substring(3);

				TaskUtils.submit(new RedirectResolver(context, url, navigationCallback));
				
				handled = true;
			} else {
				String host = uri.getHost();
				String path = uri.getPath();
				// For a webview host the target is the path without its leading slash, so a path
				// of /page gives page.
				if ("webview".equals(host)) {
					// An empty path names no page, so nothing is opened.
					if (path.length() > 1) {
						Uri webViewUri = Uri.parse(path.substring(1));
						Intent intent = new Intent(Intent.ACTION_VIEW, webViewUri);
						context.startActivity(intent);
					}
					handled = true;
				} else if("install".equals(host) || "app".equals(host)){
					// The data parameter holds the app description JSON. It is read here and
					// handed to handleAppLink on the main thread, because that method shows
					// dialogs.
					final String dataString = uri.getQueryParameter("data");
					getMainHandler().post(new Runnable(){
						@Override
						public void run() {
							handleAppLink(context, dataString);
						}
					});
					handled = true;
				} else {
					// Any other scheme is offered to the system as a new-task view intent. If
					// starting it throws, handled stays false and false is returned.
					if (!ignoredSchemes.contains(scheme)) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							handled = true;
						} catch (Exception e) {

						}
					}
				}
			}
		}
		return handled;
	}
	
	/**
	 * Asks whether to open an installed app. With no intent URL the package's launch intent is
	 * used; otherwise the intent URL is parsed.
	 */
	private static void showOpenAppDialog(Context context, final AppInfo appInfo){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(ResourceIds.StringIds.dialog_open_app_msg, appInfo.name));
		builder.setPositiveButton(ResourceIds.StringIds.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(TextUtils.isEmpty(appInfo.intentUrl)){
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
					if(intent != null){
						try{
							context.startActivity(intent);
						}catch(ActivityNotFoundException e){}
					}
				}else{
					try {
						Intent intent = Intent.parseUri(appInfo.intentUrl, 0);
						// The selector and all URI permission grant flags are cleared from the
						// parsed intent, and it is started only if it resolves to an activity
						// outside this app's own package.
						intent.setSelector(null);
						intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
								| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
								| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
						ComponentName target = intent.resolveActivity(context.getPackageManager());
						if(target != null && !context.getPackageName().equals(target.getPackageName())){
							context.startActivity(intent);
						}
					} catch (URISyntaxException | ActivityNotFoundException e) {}
				}
			}
		});
		builder.setNegativeButton(ResourceIds.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * On confirm, this rechecks that a download URL exists and that an install is still needed.
	 * Without an md5 it hands the URL to a viewer; with one it downloads through ApkDownloader
	 * using that checksum.
	 */
	private static void showDownloadDialog(final Context context, final AppInfo appInfo){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(ResourceIds.StringIds.dialog_is_download_app_msg, appInfo.name));
		builder.setPositiveButton(ResourceIds.StringIds.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(!TextUtils.isEmpty(appInfo.downloadUrl) && needsInstallOrUpdate(context, appInfo.packageName, appInfo.versionCode)){
					if(TextUtils.isEmpty(appInfo.md5)){
						try{
							Uri downloadUri = Uri.parse(appInfo.downloadUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}catch(ActivityNotFoundException e){}
					}else{
						ApkDownloader.download(context, appInfo.downloadUrl, appInfo.md5, appInfo.name);
					}
				}
			}
		});
		builder.setNegativeButton(ResourceIds.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Returns true for an empty package name, a package that is not installed, or a wanted version
	 * above the installed one. For example, with version 12 installed, a wanted 15 gives true and
	 * a wanted 12 gives false.
	 */
	private static boolean needsInstallOrUpdate(Context context, String packageName, int versionCode){
		boolean needed = true;
		if(!TextUtils.isEmpty(packageName)){
			try{
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
				if(versionCode <= info.versionCode){
					//no need to install or update
					needed = false;
				}
			}catch(PackageManager.NameNotFoundException e){}
		}
		return needed;
	}
	
	/**
	 * Created on the first call and reused afterwards; posted work runs on the main looper.
	 */
	private static Handler getMainHandler(){
		if(mainHandler != null){
			return mainHandler;
		}
		mainHandler = new Handler(Looper.getMainLooper());
		return mainHandler;
	}
	
	// an empty package name counts as installed
	private final static boolean isPackageInstalled(Context context, String packageName){
		if(!TextUtils.isEmpty(packageName)){
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				if(packageInfo == null){
					return false;
				}
			}catch(PackageManager.NameNotFoundException e){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Tries the Play Store app, aimed at its URL handler activity, with a market details link. If
	 * that app is absent or the activity can't start, it opens the store's web page instead. An
	 * empty package name does nothing.
	 */
	private static void openInMarket(final Context context, String packageName){
		if(!TextUtils.isEmpty(packageName)){
			try{
				Intent marketIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
				if(marketIntent == null){
					// no Play Store app, fall back to the web page below
					throw new ActivityNotFoundException();
				}
				marketIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
				marketIntent.setData(Uri.parse("market://details?id=" + packageName));
				context.startActivity(marketIntent);
			}catch(ActivityNotFoundException e){
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			}
		}
	}
	
	/**
	 * A JSON title, when present, wins over the formatted download message. Confirming opens the
	 * store and then reports the click.
	 */
	private static void showMarketDialog(final Context context, final AppInfo appInfo){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(TextUtils.isEmpty(appInfo.title) ? context.getString(ResourceIds.StringIds.dialog_is_download_app_msg, appInfo.name) : appInfo.title);
		builder.setPositiveButton(ResourceIds.StringIds.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openInMarket(context, appInfo.packageName);
				reportClick(context, appInfo.packageName);
			}
		});
		builder.setNegativeButton(ResourceIds.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Sends the device info, the time in whole seconds and the package name, encoded by
	 * PayloadEncoder, as a POST with no callback.
	 */
	private static void reportClick(Context context, String packageName){
		String params = ParamsBuilder.create()
		.put("devices_info", DeviceInfo.getDeviceInfo(context))
		.putInt("timestamp", (int)(System.currentTimeMillis() / 1000))
		.put("package_name", packageName)
		.build();
		HttpRequest req = HttpRequest.post("http://thirdparty.appsite.example/api/track/submit_click").setBody(PayloadEncoder.encode(params));
		RequestDispatcher.enqueue(req, null, (HttpCallback)null);
	}
	
	/**
	 * Holds the fields parsed from the app link JSON; absent keys give empty strings, zero or
	 * false through the opt getters.
	 */
	private static class AppInfo {
		public String name;
		public String packageName;
		public int versionCode;
		public String downloadUrl;
		public String md5;
		public String intentUrl;
		public String link;
		public String title;
		public boolean showMarket;
		
		public AppInfo(String infoJson){
			JSONObject info = null;
			// A link without data leaves every field empty, as malformed data does.
			if(infoJson == null){
				return;
			}
			try{
				info = new JSONObject(infoJson);
			}catch(JSONException e){
				return;
			}
			name = info.optString("name");
			packageName = info.optString("package_name");
			versionCode = info.optInt("version_code");
			downloadUrl = info.optString("download_url");
			md5 = info.optString("md5");
			intentUrl = info.optString("intent_url");
			link = info.optString("link");
			title = info.optString("title");
			showMarket = info.optBoolean("show_market");
		}
		
		@Override
		public String toString() {
			return "AppInfo{" +
					"name='" + name + '\'' +
					", package_name='" + packageName + '\'' +
					", version_code=" + versionCode +
					", download_url='" + downloadUrl + '\'' +
					", md5='" + md5 + '\'' +
					", intent_url='" + intentUrl + '\'' +
					", link_url='" + link + '\'' +
					", title='" + title + '\'' +
					", show_market=" + showMarket +
					'}';
		}
	}
	
	/**
	 * The data is URL-decoded before parsing, and the branch order matters. A fallback link wins
	 * only when the package is not installed, and an installed package gets the open dialog.
	 * Otherwise the market dialog is shown if show_market is set, or else the download dialog when
	 * a download URL exists and an install is needed.
	 */
	private static void handleAppLink(final Context context, String infoJson){
		infoJson = Uri.decode(infoJson);
		final AppInfo appInfo = new AppInfo(infoJson);
		if(!TextUtils.isEmpty(appInfo.link) && !isPackageInstalled(context, appInfo.packageName)){
			DeepLinkDispatcher.openLink(context, appInfo.link);
		}else if(isPackageInstalled(context, appInfo.packageName)){
			showOpenAppDialog(context, appInfo);
		}else if(appInfo.showMarket){
			showMarketDialog(context, appInfo);
		}else if(!TextUtils.isEmpty(appInfo.downloadUrl) && needsInstallOrUpdate(context, appInfo.packageName, appInfo.versionCode)){
			showDownloadDialog(context, appInfo);
		}
	}

	/**
	 * Background task that finds where a run link redirects and dispatches that target.
	 */
	private static class RedirectResolver extends ContextTask {
		private String url;
		private NavigationCallback callback;
		private Context callerContext;

		public RedirectResolver(Context context, String url, NavigationCallback navigationCallback){
			this.callerContext = context;
			this.url = url;
			this.callback = navigationCallback;
		}

		@Override
		protected void doWork() {
			String redirectUrl = redirectCache.get(url);
			if(redirectUrl == null){
				// Redirects are turned off so that the Location header of the first response can
				// be read instead of followed.
				HttpResponse resp = HttpConnectUtils.connect(new HttpRequest(url).setRedirect(false));
				if(resp != null){
					String[] headers = resp.getHeaders();
					if(headers != null){
						boolean afterLocation = false;
						// Headers are scanned as a flat array in which each value follows its
						// name. The element after Location is taken as the target and cached for
						// later calls with the same URL.
						for(String header : headers){
							if(afterLocation){
								redirectUrl = header;
								redirectCache.put(url, redirectUrl);
								break;
							}
							if("Location".equalsIgnoreCase(header)){
								afterLocation = true;
							}
						}
					}
				}
			}

			if(callback != null){
				final String finalUrl = redirectUrl;
				DefaultUriHandler.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						// onComplete runs even when no redirect was found, and dispatchString then
						// drops the null target.
						callback.onComplete(callerContext, null);
						DeepLinkDispatcher.dispatchString(callerContext, callback, finalUrl ,null);
					}
				});
			}
		}
	}
}
