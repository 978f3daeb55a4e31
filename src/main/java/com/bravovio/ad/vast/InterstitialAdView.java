/*
 * Shows one interstitial image ad centred in a full-size view, with a close button pinned to the
 * image's top-right corner. The constructor creates both child views hidden and sends the request.
 * A successful response stores adResult, starts the image load and reports onAdReceived, and a
 * non-null bitmap later sets loaded. Only then does show() reveal the views and report the
 * impression, and hide() or the close button hides them and reports onAdClosed. adResult and
 * imageBitmap stay null until the response and the bitmap arrive, and they feed the click handler,
 * measuring and the show reports.
 */
package com.bravovio.ad.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdTracker;
import com.bravovio.ad.ResourceIds;
import com.bravovio.ad.modules.ApiInterstitialResult;
import com.bravovio.image.DiskCache;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpResult;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("ViewConstructor")
public class InterstitialAdView extends ViewGroup {

	@SuppressLint("SetJavaScriptEnabled")
	public InterstitialAdView(Context context, String key, int videoId, String position) {
		// The image and close button start invisible and appear only through show(). position is
		// kept for the show report, while key and videoId only shape the request.
		super(context);
		
		this.position = position;
		loaded = false;
		
		gifView = new GifImageView(context);
		gifView.setVisibility(INVISIBLE);
		
		gifView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap does nothing until a response has stored an adResult that carries a link.
				if (adResult != null && adResult.link != null) {
					// A link starting with "outhttp" opens in an outside viewer once its first
					// three characters are cut, leaving text that starts with "http". Any other
					// link goes to the listener through onAdInfo.
					if(adResult.link.startsWith("outhttp")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// strip the "out" prefix to open the link externally
						Uri uri = Uri.parse(adResult.link.substring("out".length()));
						intent.setData(uri);
						// FLAG_ACTIVITY_NEW_TASK is needed when getContext() is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							// If starting the activity fails, the failure is swallowed, and the
							// click is still reported and tracked below.
							getContext().startActivity(intent);
						} catch(Exception e) {}
					} else {
						if (adListener != null) {
							adListener.onAdInfo(adResult.link);
						}
					}
					// The click is reported and tracked for both kinds of link.
					if (adListener != null) {
						adListener.onAdClicked(0);
					}
					AdTracker.trackUrl(adResult.clickUrl);
				}
			}
		});
		addView(gifView);
		
		closeButton = new ImageView(context);
		// The close button is drawn at half opacity while pressed.
		closeButton.setImageDrawable(createPressableDrawable(context, ResourceIds.drawable.ad_close_btn));
		closeButton.setVisibility(INVISIBLE);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
			
		});
		addView(closeButton);
		
		AdQxunUtils.requestInterstitial(context, key, videoId, position, new HttpCallback() {

			@Override
			public void onResponse(HttpResult response) {
				boolean succ = false;
				if (response != null) {
					Object data = response.data;
					if (data != null && data instanceof ApiInterstitialResult) {
						ApiInterstitialResult result = (ApiInterstitialResult) data;
						// Only a "success" status with a non-empty image URL counts. A null
						// response, other data, or any other status ends in onAdFailed.
						if ("success".equals(result.status) && !TextUtils.isEmpty(result.imageUrl)) {
							succ = true;
							adResult = result;
							// onAdReceived fires while the image is still loading, so isLoaded()
							// can still be false inside that callback.
							loadImage();
							if(adListener != null) {
								adListener.onAdReceived(0);
							}
						}
					}
				}
				if (!succ && adListener != null) {
					adListener.onAdFailed(0, 0);
				}
			}
		});
		setBackgroundResource(ResourceIds.color.background_color);
	}
	
	/**
	 * Returns a copy of a bitmap drawable drawn with the alpha clamped to 0..255 (for example 300
	 * becomes 255), or null for any other drawable.
	 */
	private static Drawable withAlpha(Resources res, Drawable d, int alpha) {
		if(d != null && d instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
			if(alpha < 0) {
				alpha = 0;
			}
			if(alpha > 255) {
				alpha = 255;
			}
			Paint paint = new Paint();
			paint.setAlpha(alpha);
			Bitmap bitmap = bitmapDrawable.getBitmap();
			// ARGB_8888 keeps an alpha channel, so the reduced opacity is stored in the copy.
			Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			return new BitmapDrawable(res, result);
		}
		return null;
	}
	
	private static StateListDrawable createPressableDrawable(Context context, int normalDrawableId) {
		Resources res = context.getResources();
		StateListDrawable drawable = new StateListDrawable();
		Drawable normalDrawable = res.getDrawable(normalDrawableId);
		// 255 * 0.5f is 127.5, and the int cast makes it 127.
		Drawable pressedDrawable = withAlpha(res, normalDrawable, (int)(255 * 0.5f));
		// A StateListDrawable uses the first state that matches, so the pressed state must be
		// added before the empty catch-all state.
		drawable.addState(new int[] {
			android.R.attr.state_pressed
		}, pressedDrawable);
		drawable.addState(new int[] {}, normalDrawable);
		return drawable;
	}
	
	/**
	 * Needs adResult to be set first, so it is called only from the response handler.
	 */
	private void loadImage() {
		if (adResult != null) {
            ImageLoader.load(adResult.imageUrl, new ImageLoader.ImageDisplayer() {
                @Override
                public void showResource(Object target, int resId) {
                    if (adListener != null) {
                        adListener.onAdFailed(0, 0);
                    }
                }

                @Override
                public void showBitmap(Object target, final Bitmap bmp) {
                    if (bmp != null) {
						// The still bitmap is shown first, so if the cached file can't be opened
						// as a GIF, the IOException leaves that frame in place.
						imageBitmap = bmp;
						GifImageView gifImageView = (GifImageView)target;
						gifImageView.setImageBitmap(bmp);
                        try {
                            GifDrawable gifDrawable = new GifDrawable(new File(DiskCache.filePath(adResult.imageUrl)));
							gifImageView.setImageDrawable(gifDrawable);
                        } catch (IOException e) {
                        }
						// Set only for a non-null bitmap. Otherwise loaded stays false and show()
						// does nothing.
						loaded = true;
                    }
                }
            }, gifView, -1);
		}
	}
	
	private int getImageHeight() {
		return imageBitmap != null ? imageBitmap.getHeight() : 0;
	}
	
	private int getImageWidth() {
		return imageBitmap != null ? imageBitmap.getWidth() : 0;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public void show() {
		// Every call made after loading reports the impression and sends the show report again.
		if (loaded) {
			gifView.setVisibility(VISIBLE);
			// closeBtnEnabled is read here, so setCloseBtnEnable must be called before show() to
			// take effect.
			if (closeBtnEnabled) {
				closeButton.setVisibility(VISIBLE);
			}
			if (adListener != null) {
				adListener.onAdImpression(0);
			}
			if(adResult != null) {
				AdQxunUtils.reportInterstitialShow(getContext(), adResult.id, position);
				AdTracker.trackUrl(adResult.impressionUrl);
			}
		}
	}
	
	/**
	 * onAdClosed is reported even when the ad was never shown.
	 */
	public void hide() {
		gifView.setVisibility(INVISIBLE);
		closeButton.setVisibility(INVISIBLE);
		if (adListener != null) {
			adListener.onAdClosed(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		final int imageViewWidth = gifView.getMeasuredWidth();
		final int imageViewHeight = gifView.getMeasuredHeight();
		// Centres the image. For example, width 1080 with an image 600 wide gives left 240 and
		// right 840.
		gifView.layout((width - imageViewWidth) / 2, (height - imageViewHeight) / 2, (width + imageViewWidth) / 2, (height + imageViewHeight) / 2);
		
		final int closeViewWidth = closeButton.getMeasuredWidth();
		final int closeViewHeight = closeButton.getMeasuredHeight();
		// The button's right edge lines up with the image's right edge, and its top with the
		// image's top.
		closeButton.layout((width + imageViewWidth) / 2 - closeViewWidth, (height - imageViewHeight) / 2, (width + imageViewWidth) / 2, (height - imageViewHeight) / 2 + closeViewHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The full spec sizes are used whatever the spec mode.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		float scale = getResources().getDisplayMetrics().density;
		int imageViewWidth;
		int imageViewHeight;
		// Uses the ad's declared size in dp times density, or else the bitmap's pixel size times
		// density. Before either is known this gives 0x0.
		if (adResult != null && adResult.width > 0 && adResult.height > 0) {
			imageViewWidth = (int) (adResult.width * scale);
			imageViewHeight = (int) (adResult.height * scale);
		} else {
			imageViewWidth = (int)(getImageWidth() * scale);
			imageViewHeight = (int)(getImageHeight() * scale);
		}
		
		// Shrinks only, keeping the aspect ratio. For example, a 1200x800 image in a 1000x1500
		// view: 1000*800 is not more than 1500*1200, so the height becomes 800*1000/1200 = 666 and
		// the width 1000.
		if (imageViewWidth > width || imageViewHeight > height) {
			if (width * imageViewHeight > height * imageViewWidth) {
				imageViewWidth = imageViewWidth * height / imageViewHeight;
				imageViewHeight = height;
			} else {
				imageViewHeight = imageViewHeight * width / imageViewWidth;
				imageViewWidth = width;
			}
		}
		
		gifView.measure(MeasureSpec.makeMeasureSpec(imageViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageViewHeight, MeasureSpec.EXACTLY));
		// The button is measured at its natural drawable size.
		closeButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		setMeasuredDimension(width, height);
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	public void setCloseBtnEnable(boolean enable) {
		this.closeBtnEnabled = enable;
	}
	
	private String position;
	private GifImageView gifView;
	private Bitmap imageBitmap;
	private ImageView closeButton;
	private ApiInterstitialResult adResult;
	private boolean closeBtnEnabled = true;
	private AdListener adListener;
	/**
	 * Clicks the image view as if the user had tapped it.
	 */
	private Runnable clickRunnable = new Runnable() {

		@Override
		public void run() {
			gifView.performClick();
		}
	};
	
	private boolean loaded;
}
