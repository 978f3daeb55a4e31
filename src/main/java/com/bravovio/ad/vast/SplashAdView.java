/*
 * Shows the returned splash items one after another, each scaled to the view with a countdown
 * badge near the top-right corner. The constructor sends the request and arms a 2-second timeout
 * on the main-looper handler. A response cancels the timeout. If the timeout has already run, it
 * reported the failure, and the late response only prefetches images. Each shown item posts
 * nextItemRunnable for its duration, countdownRunnable ticks the badge every second, and stepping
 * past the last item reports onAdClosed. currentItem tells the click handler which item is on
 * screen.
 */
package com.bravovio.ad.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdTracker;
import com.bravovio.ad.ResourceIds;
import com.bravovio.ad.modules.ApiSplashesResult;
import com.bravovio.image.DiskCache;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpResult;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("ViewConstructor")
public class SplashAdView extends ViewGroup {

	/**
	 * Shows the returned splash items one after another. key and isVip only shape the request;
	 * position is also sent with click and show reports.
	 */
	public SplashAdView(Context context, String key, boolean isVip, String position) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		gifView = new GifImageView(context);
		gifView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The dp sizes are converted to pixels once. At density 2.0, 12 dp gives 24 px of text and
		// a 56 px badge.
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
		badgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, dm);
		topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, dm);
		this.position = position;
		countdownView = new TextView(context);
		countdownView.setGravity(Gravity.CENTER);
		countdownView.setTextColor(0xff000000);
		// Pixel units are used because textSize is already converted.
		countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		countdownView.setBackgroundResource(ResourceIds.drawable.ad_splash_count_bg);
		countdownView.setVisibility(INVISIBLE);
		
		gifView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentItem != null && currentItem.link != null) {
					// Same link rule as the interstitial: "outhttp" links open outside once "out"
					// is cut, and others go to onAdInfo.
					if (currentItem.link.startsWith("outhttp")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// strip the "out" prefix to open the link externally
						Uri uri = Uri.parse(currentItem.link.substring("out".length()));
						intent.setData(uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getContext().startActivity(intent);
						} catch (Exception e) {
						}
					} else {
						if (adListener != null) {
							adListener.onAdInfo(currentItem.link);
						}
					}
					// Every tap sends a server click report for the current item before the
					// listener hears of it.
					AdTracker.reportSplashClick(getContext(), Integer.toString(currentItem.id), SplashAdView.this.position);
					if (adListener != null) {
						adListener.onAdClicked(0);
					}
					AdTracker.trackUrl(currentItem.clickUrl);
				}
			}
		});
		
		addView(gifView);
		addView(countdownView);
		
		timedOut = false;
		AdQxunUtils.requestSplashes(context, key, isVip, position, new HttpCallback() {
			@Override
			public void onResponse(HttpResult response) {
				// Any response, even a failed one, cancels the pending timeout.
				handler.removeCallbacks(timeoutRunnable);
				boolean ok = false;
				if (response != null) {
					Object data = response.data;
					if (data != null && data instanceof ApiSplashesResult) {
						// Any ApiSplashesResult sets ok. A late result keeps it true, so
						// onAdFailed is not reported again after the timeout already did.
						ok = true;
						ApiSplashesResult result = (ApiSplashesResult) data;
						if (timedOut) {
							// too late to show: only cache the images for next time
							if(result.items != null) {
								for (ApiSplashesResult.TCApiSplashesResultItem item : result.items) {
									if (item != null) {
										ImageLoader.load(item.imageUrl);
									}
								}
							}
						} else {
							// Items start at index 0. The countdown loop is started once here, and
							// later items reuse it by resetting countdownSeconds. A first item that
							// has already expired fails the load, as showNextItem would.
							if ("success".equals(result.status) && result.items != null && result.items.length > 0
									&& (int) (System.currentTimeMillis() / 1000) <= result.items[0].expireTime) {
								// expireTime is compared in whole seconds since the epoch.
								items = result.items;
								itemIndex = 0;
								showNextItem();
								// The countdown starts after showNextItem has set countdownSeconds
								// for item 0.
								handler.post(countdownRunnable);
								if (adListener != null) {
									adListener.onAdReceived(0);
								}
							} else {
								ok = false;
							}
						}
					}
				}
				if (!ok && adListener != null) {
					adListener.onAdFailed(0, 0);
				}
			}
		});
		// Fails the ad if no response arrives within 2000 ms.
		handler.postDelayed(timeoutRunnable, 2000);
	}
	
	private void showNextItem() {
		if (items != null) {
			// itemIndex points at the next item to show, so once it reaches items.length the
			// sequence is over.
			if (itemIndex >= items.length) {
				if (adListener != null) {
					adListener.onAdClosed(0);
				}
			} else {
				final ApiSplashesResult.TCApiSplashesResultItem item = items[itemIndex];
				currentItem = item;
				// Incremented before the image loads, so in showBitmap an itemIndex of 1 marks the
				// first item.
				++itemIndex;
				int curTime = (int) (System.currentTimeMillis() / 1000);
				// An expired item reports onAdFailed and posts no next step, so the sequence stops
				// here.
				if (curTime > item.expireTime) {
					if (adListener != null) {
						adListener.onAdFailed(0, 0);
					}
				} else {
					// duration is in milliseconds, with 3000 used when it is unset or not
					// positive. For example, 4500 gives countdownSeconds 4, and anything under
					// 1000 gives 0.
					int duration = item.duration;
					if (duration <= 0) {
						duration = 3000;
					}
					countdownSeconds = duration / 1000;
					// Scheduled before the image loads, so the item advances even if its image
					// never arrives.
					SplashAdView.this.postDelayed(nextItemRunnable, duration);
					ImageLoader.load(item.imageUrl, new ImageLoader.ImageDisplayer() {
						@Override
						public void showResource(Object target, int resId) {
						}

						@Override
						public void showBitmap(Object target, final Bitmap bmp) {
							if (bmp != null) {
								imageBitmap = bmp;
								final GifImageView gifImageView = (GifImageView)target;
								gifImageView.setImageBitmap(bmp);
								try {
									// Tries to replace the still frame with the cached file
									// decoded as a GIF, and keeps the frame on IOException.
									GifDrawable gifDrawable = new GifDrawable(new File(DiskCache.filePath(item.imageUrl)));
									gifImageView.setImageDrawable(gifDrawable);
								} catch (IOException e) {
								}
								// The impression is reported and tracked once, for the first item
								// only.
								if (itemIndex == 1) {
									if (adListener != null) {
										adListener.onAdImpression(0);
									}
									AdTracker.trackUrl(item.impressionUrl);
								}
								// Each item whose bitmap arrives is recorded and reported as
								// shown.
								AdQxunUtils.insertSplashItem(item.id);
								AdTracker.reportSplashShow(getContext(), Integer.toString(item.id), position);
							}
						}
					}, gifView, -1);
				}
			}
		}
	}

	private int getImageHeight() {
		return imageBitmap != null ? imageBitmap.getHeight() : 0;
	}

	private int getImageWidth() {
		return imageBitmap != null ? imageBitmap.getWidth() : 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		final int imageViewWidth = gifView.getMeasuredWidth();
		final int imageViewHeight = gifView.getMeasuredHeight();
		gifView.layout((width - imageViewWidth) / 2, (height - imageViewHeight) / 2, (width + imageViewWidth) / 2,
				(height + imageViewHeight) / 2);

		// The badge's right edge sits rightMargin left of r and its top at topMargin. It is laid
		// out only while visible.
		int x = r - rightMargin;
		int y = topMargin;
		if (countdownView.getVisibility() == VISIBLE) {
			countdownView.layout(x - badgeSize, y, x, y + badgeSize);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// Bitmap pixel size, which is 0 before the first image, so the image view measures 0x0.
		int imageViewWidth = getImageWidth();
		int imageViewHeight = getImageHeight();
		if (width > 0 && height > 0 && imageViewWidth > 0 && imageViewHeight > 0) {
			// A 1.5 tolerance decides between fitting and stretching. For example, a 1000x500
			// image in 1080x1920: 540000 is not above 3110400, but 810000 is below 1920000, so the
			// result is 1080x540. A 1080x1600 image matches neither test and fills 1080x1920
			// stretched.
			if (width * imageViewHeight > (int) (height * imageViewWidth * 1.5f)) {
				imageViewWidth = imageViewWidth * height / imageViewHeight;
				imageViewHeight = height;
			} else if ((int) (width * imageViewHeight * 1.5f) < height * imageViewWidth) {
				imageViewHeight = imageViewHeight * width / imageViewWidth;
				imageViewWidth = width;
			} else {
				imageViewWidth = width;
				imageViewHeight = height;
			}
		}
		gifView.measure(MeasureSpec.makeMeasureSpec(imageViewWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(imageViewHeight, MeasureSpec.EXACTLY));

		countdownView.measure(MeasureSpec.makeMeasureSpec(badgeSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(badgeSize, MeasureSpec.EXACTLY));

		setMeasuredDimension(width, height);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	private final int rightMargin;
	private final int badgeSize;
	private final int topMargin;
	/**
	 * Runs the timeout and countdown runnables on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private GifImageView gifView;
	private Bitmap imageBitmap;
	private final TextView countdownView;
	private boolean timedOut;
	private AdListener adListener;
	private Runnable clickRunnable = new Runnable() {

		@Override
		public void run() {
			gifView.performClick();
		}
	};
	/**
	 * Runs only if no response arrived within the delay. It clears the background and marks the
	 * view timed out.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			SplashAdView.this.setBackgroundColor(0);
			timedOut = true;
			if (adListener != null) {
				adListener.onAdFailed(0, 0);
			}
		}
	};
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Shows the value and then decrements it. Starting from 4 it shows 4, 3, 2, 1, 0 over
			// five ticks.
			if (countdownSeconds >= 0) {
				countdownView.setVisibility(VISIBLE);
				countdownView.setText(getContext().getString(ResourceIds.string.ad_countdown_num, countdownSeconds));
				--countdownSeconds;
				handler.postDelayed(this, 1000);
			} else {
				// Once the count drops below zero the loop ends, and nothing in this class posts
				// it again.
				handler.removeCallbacks(this);
			}
		}
	};
	private Runnable nextItemRunnable = new Runnable() {

		@Override
		public void run() {
			// Fires after each item's duration to move to the next item or end the sequence.
			showNextItem();
		}
	};

	private int itemIndex;
	private int countdownSeconds;
	private ApiSplashesResult.TCApiSplashesResultItem currentItem;
	private ApiSplashesResult.TCApiSplashesResultItem[] items;
	private String position;
}
