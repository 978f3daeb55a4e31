/*
 * Shows a banner ad page in a WebView and reports its life cycle to an AdListener. The constructor
 * asks the server for a banner, and on success the page URL is loaded. The view stays hidden until
 * the page signals ready through a custom URL scheme, which the WebViewClient intercepts along
 * with click and no-ad signals. Sizing keeps a 320 by 50 aspect ratio, capped at the shorter
 * screen side.
 */
package com.bravovio.ad.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.modules.ApiBannerResult;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpResult;

@SuppressLint("ViewConstructor")
public class AdBannerView extends ViewGroup {
	private WebView web;
	private AdListener listener;
	private int maxWidth;
	private boolean readyShown;

	public AdBannerView(Context context, final String key,
			final int videoId, final String position) {
		super(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The shorter screen side, e.g. 1080 on a 1080x1920 screen, is used as the width cap in
		// onMeasure.
		maxWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		readyShown = false;
		setVisibility(View.GONE);
		web = new WebView(context);
		AdQxunUtils.setupWebView(context, web);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
					if (url.equals("tcad://ready-to-show")) {
						setVisibility(View.VISIBLE);
						// readyShown makes the impression fire only once, even if the page signals
						// ready again.
						if (!readyShown) {
							readyShown = true;
							if (listener != null) {
								listener.onAdImpression(0);
							}
						}
						return true;
					} else if (url.startsWith("tcad://clicked/")) {
						String clickUrl = url.substring(15);
						// an "out" prefix opens the link outside the app
						if (clickUrl.startsWith("outhttp")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// substring(3) strips "out", so "outhttp..." becomes "http...".
							// NEW_TASK is set because the view's context need not be an Activity.
							intent.setData(Uri.parse(clickUrl.substring(3)));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								getContext().startActivity(intent);
							} catch (Exception e) {
							}
						} else {
							if (listener != null) {
								listener.onAdInfo(clickUrl);
							}
						}
						return true;
					} else if (url.startsWith("tcad://no-ad-to-show")) {
						if (listener != null) {
							listener.onAdFailed(0, 0);
						}
						return true;
					}
				}
				// Any other URL is left for the WebView to load itself.
				return false;
			}
		});
		addView(web);
		// The request starts inside the constructor while listener is still null, so setAdListener
		// must run before the response arrives for onAdReceived or onAdFailed to be delivered.
		AdQxunUtils.requestBanner(context, key, videoId, position,
				new HttpCallback() {
			@Override
			public void onResponse(HttpResult response) {
				if (response != null
						&& response.data instanceof ApiBannerResult) {
					ApiBannerResult result = (ApiBannerResult) response.data;
					if ("success".equals(result.status)
							&& !TextUtils.isEmpty(result.url)) {
						web.loadUrl(result.url);
						if (listener != null) {
							listener.onAdReceived(0);
						}
						return;
					}
				}
				if (listener != null) {
					listener.onAdFailed(0, 0);
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		web.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wid = MeasureSpec.getSize(widthMeasureSpec);
		if (wid > maxWidth) {
			wid = maxWidth;
		}
		final float ratio = 320f / 50f;
		// Height is width divided by 6.4, e.g. 640 px wide gives 100 px high.
		int hei = (int) (1f / ratio * wid);
		web.measure(MeasureSpec.makeMeasureSpec(wid, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(hei, MeasureSpec.EXACTLY));
		setMeasuredDimension(wid, hei);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
}
