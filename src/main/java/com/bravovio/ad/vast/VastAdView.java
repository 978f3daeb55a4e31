/*
 * Plays one VAST video ad inside a custom ViewGroup. loadAd posts the ad request, and loadCallback
 * follows wrapper tag URIs until a final response arrives. It then picks a media file through
 * MediaFileCache, and showCreative builds the video surface and a MediaPlayer. Prepared,
 * quartile-progress, completion, error, skip and close events fire tracking URLs gathered from the
 * inline result and every stored wrapper, and notify the AdListener. A shared timeoutRunnable,
 * guarded by the resolved flag, fails the ad when no answer comes in time. release() tears down
 * the player and sends a one-time timing summary built by PlaybackStats.
 */
package com.bravovio.ad.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdTracker;
import com.bravovio.ad.modules.ApiVastAdResult;
import com.bravovio.ad.modules.ApiVastAdResult.Creative;
import com.bravovio.ad.modules.ApiVastAdResult.MediaFile;
import com.bravovio.ad.modules.ApiVastAdResult.TrackingEvent;
import com.bravovio.image.ImageLoader;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpResult;
import com.bravovio.web.RequestDispatcher;
import com.mirazo.music.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Only the four-argument constructor exists, so the view is created in code rather than inflated
 * from a layout.
 */
@SuppressLint("ViewConstructor")
public class VastAdView extends ViewGroup implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Timing record filled by trackStep and serialized once by reportStats; most fields are
	 * millisecond offsets from initTime or from playStart.
	 */
	private static class PlaybackStats {
		public long initTime;
		public String webUrl;
		public int webStart;
		public int webEnd;
		public int webResult;
		public String playUrl;
		/**
		 * Unlike the other times, this one is an absolute System.currentTimeMillis value, so
		 * toString subtracts initTime before printing it.
		 */
		public long playStart;
		public int errorTime;
		public int timeoutTime;
		public int preparedTime;
		public int completeTime;
		public int skipTime;
		public int closeTime;
		/**
		 * Whole seconds of ad played, taken from getPlayedTime when a skip, completion or close is
		 * recorded.
		 */
		public int playedTime;
		public int pauseTime;
		public int resumeTime;

		{
			// -1 marks a milestone that was never reached, and toString leaves such fields out;
			// webResult keeps its default of 0 until trackStep sets it.
			initTime = -1;
			webStart = -1;
			webEnd = -1;
			playStart = -1;
			errorTime = -1;
			timeoutTime = -1;
			preparedTime = -1;
			completeTime = -1;
			skipTime = -1;
			closeTime = -1;
			playedTime = -1;
			pauseTime = -1;
			resumeTime = -1;
		}

		@Override
		public String toString() {
			String result = null;
			// Returns null unless both request start and end were recorded, and reportStats treats
			// that null as empty and sends nothing.
			if (webStart >= 0 && webEnd >= 0) {
				StringBuilder bdr = new StringBuilder();
				if (initTime >= 0) {
					SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
					bdr.append("\"init_time\":\"").append(sdf.format(new Date(initTime))).append("\",");
				}
				if (webStart >= 0) {
					bdr.append("\"web_url\":\"").append(webUrl).append("\",");
					bdr.append("\"web_start\":").append(webStart).append(",");
				}
				if (webEnd >= 0) {
					bdr.append("\"web_end\":").append(webEnd).append(",");
					if (webResult < 0) {
						bdr.append("\"web_result\":").append("null").append(",");
					} else if (webResult > 0) {
						bdr.append("\"web_result\":\"").append("get ad").append("\",");
					} else {
						bdr.append("\"web_result\":\"").append("no ad").append("\",");
					}
				}
				if (pauseTime >= 0) {
					bdr.append("\"pause\":").append(pauseTime).append(",");
				}
				if (resumeTime >= 0) {
					bdr.append("\"resume\":").append(resumeTime).append(",");
				}
				if (playStart >= 0) {
					bdr.append("\"play_url\":\"").append(playUrl).append("\",");
					// For example, initTime 1000 and playStart 4500 give "play":3500.
					bdr.append("\"play\":").append((int) (playStart - initTime)).append(",");
				}
				if (errorTime >= 0) {
					bdr.append("\"error\":").append(errorTime).append(",");
				}
				if (timeoutTime >= 0) {
					bdr.append("\"timeout\":").append(timeoutTime).append(",");
				}
				if (preparedTime >= 0) {
					bdr.append("\"prepared\":").append(preparedTime).append(",");
				}
				if (skipTime >= 0) {
					bdr.append("\"skip\":").append(skipTime).append(",");
					bdr.append("\"played_time\":").append(playedTime).append(",");
				}
				if (completeTime >= 0) {
					bdr.append("\"complete\":").append(completeTime).append(",");
					bdr.append("\"played_time\":").append(playedTime).append(",");
				}
				if (closeTime >= 0) {
					bdr.append("\"close\":").append(closeTime).append(",");
					bdr.append("\"played_time\":").append(playedTime).append(",");
				}
				// Every appended field ends with a comma, so the last character is cut before
				// wrapping in braces: "\"web_end\":120," becomes {"web_end":120}; the outer check
				// guarantees bdr is not empty here.
				result = String.format("{%s}", bdr.substring(0, bdr.length() - 1));
			}
			return result;
		}
	}

	/**
	 * Multipliers applied from the rightmost colon field leftwards: seconds, minutes, hours, days.
	 */
	private static final int[] TIME_UNITS = {1, 60, 3600, 24 * 3600};

	private boolean autoShow;
	private boolean startTracked;
	private PlaybackStats trackingStats;
	private boolean statsReported = false;

	private AdListener adListener;
	private int vendorId;
	private String adPosition;
	private String adUrl;
	private String vastVendor;

	private int primaryTextSize;
	private int secondaryTextSize;
	private int edgeMargin;
	private int bottomMargin;
	private int buttonHorizontalPadding;
	private int buttonVerticalPadding;

	private TextView countdownView;
	private TextView skipView;
	private ImageView skipIconView;
	private ImageView endCardView;
	private View skipBackground;
	private SurfaceView videoSurface;
	private SurfaceHolder surfaceHolder;

	int videoWidth;
	int videoHeight;
	private int bitmapWidth;
	private int bitmapHeight;
	private int overlayLeft;
	private int overlayTop;
	private int overlayWidth;
	private int overlayHeight;

	private ApiVastAdResult adResult;
	private ArrayList<ApiVastAdResult> wrapperResults;
	private MediaFile cachedFile;

	private int skipAreaWidth;
	private int controlsHeight;

	private int videoId = -1;
	private boolean playing;
	private MediaPlayer mediaPlayer;
	private int startTimeSeconds;
	private int seekPosition;
	private boolean skipEnabled;
	private int skipInterval;
	private int forceSkipInterval;
	private int durationSeconds;
	private int playedBaseMillis;
	private String mediaPath;
	private boolean waitingForSurface;
	private String skipString;

	private boolean resolved;
	private boolean cacheMediaFile;

	private Runnable clickRunnable = new Runnable() {
		@Override
		public void run() {
			openClickThrough(true);
		}
	};

	/**
	 * Splits on colons and weighs fields from the right, so "01:02:03" gives 3 + 2*60 + 1*3600 =
	 * 3723; fields beyond the fourth from the right are ignored, and a field that is not an
	 * integer, such as "05.500", counts as 0.
	 */
	private static int parseTime(String value) {
		String[] parts = value.split(":");
		int total = 0;
		for (int i = parts.length - 1, unit = 0; i >= 0 && unit < TIME_UNITS.length; i--, unit++) {
			total += parseSeconds(parts[i]) * TIME_UNITS[unit];
		}
		return total;
	}

	/**
	 * Yields 0 for null or for anything Integer.parseInt rejects, so one bad field never aborts
	 * parseTime.
	 */
	private static int parseSeconds(String value) {
		int seconds = 0;
		if (value != null) {
			try {
				seconds = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return seconds;
	}

	/**
	 * Negative text sizes pick defaults of 16dp and 12dp; other values are used as raw pixels.
	 * Margins and button padding are converted from dp once here and reused by onMeasure and
	 * onLayout.
	 */
	public VastAdView(Context context, int vendorId, int primaryTextSize, int secondaryTextSize) {
		super(context);

		this.vendorId = vendorId;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (primaryTextSize < 0) {
			this.primaryTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
		} else {
			this.primaryTextSize = primaryTextSize;
		}
		if (secondaryTextSize < 0) {
			this.secondaryTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		} else {
			this.secondaryTextSize = secondaryTextSize;
		}
		edgeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
		bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, dm);
		buttonHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
		buttonVerticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
		skipInterval = 10000;
		skipEnabled = false;
		forceSkipInterval = 0;

		setBackgroundColor(Color.BLACK);

		cacheMediaFile = false;
		playing = false;
		resolved = false;
		autoShow = true;
		startTracked = false;

		createViews(context);

		// Stays hidden until showCreative has a creative and a media path to play.
		setVisibility(GONE);

		// Step 0 sets initTime, the base for most later offsets, so it must run before any other
		// step.
		recordStep(0);
	}

	/**
	 * Does nothing unless AdManager is initialized and creates the stats record lazily. Steps: 0
	 * init, 1 request sent, 2 response, 3 play start, 4 error, 5 timeout, 6 prepared, 7 skip, 8
	 * complete, 9 close, 10 resume, 11 pause. Steps 6 to 9 are measured from playStart, the rest
	 * from initTime.
	 */
	private void trackStep(int step, Object detail) {
		if (AdManager.isInitialized()) {
			if (trackingStats == null) {
				trackingStats = new PlaybackStats();
			}
			long now = System.currentTimeMillis();
			switch (step) {
				case 0:
					trackingStats.initTime = now;
					break;
				case 1:
					trackingStats.webUrl = adUrl;
					trackingStats.webStart = (int) (now - trackingStats.initTime);
					break;
				case 2:
					trackingStats.webEnd = (int) (now - trackingStats.initTime);
					// webResult is the entry count of result.creatives, 0 when empty, and -1 when no
					// ApiVastAdResult came back.
					if (detail != null && detail instanceof ApiVastAdResult) {
						ApiVastAdResult result = (ApiVastAdResult) detail;
						if (result.creatives != null && result.creatives.length > 0) {
							trackingStats.webResult = result.creatives.length;
						} else {
							trackingStats.webResult = 0;
						}
					} else {
						trackingStats.webResult = -1;
					}
					break;
				case 3:
					// Each playback start overwrites the URL and start time, so after a fallback
					// the stats describe the last attempt.
					trackingStats.playUrl = mediaPath;
					trackingStats.playStart = now;
					break;
				case 4:
					trackingStats.errorTime = (int) (now - trackingStats.initTime);
					break;
				case 5:
					trackingStats.timeoutTime = (int) (now - trackingStats.initTime);
					break;
				case 6:
					trackingStats.preparedTime = (int) (now - trackingStats.playStart);
					break;
				case 7:
					trackingStats.skipTime = (int) (now - trackingStats.playStart);
					trackingStats.playedTime = getPlayedTime();
					break;
				case 8:
					trackingStats.completeTime = (int) (now - trackingStats.playStart);
					trackingStats.playedTime = getPlayedTime();
					break;
				case 9:
					trackingStats.closeTime = (int) (now - trackingStats.playStart);
					trackingStats.playedTime = getPlayedTime();
					break;
				case 10:
					trackingStats.resumeTime = (int) (now - trackingStats.initTime);
					break;
				case 11:
					trackingStats.pauseTime = (int) (now - trackingStats.initTime);
					break;
			}
		}
	}

	private void recordStep(int step) {
		trackStep(step, null);
	}

	/**
	 * Child order sets drawing order: countdown, skip background, skip text, skip icon.
	 * showCreative later inserts the video surface at index 0, beneath them, and appends the end
	 * card on top.
	 */
	private void createViews(Context context) {
		removeAllViews();

		countdownView = new TextView(context);
		countdownView.setGravity(Gravity.CENTER);
		countdownView.setTextColor(Color.WHITE);
		countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSize);
		countdownView.setShadowLayer(2, 0, 0, 0x7f000000);
		// Starts at "0:00" with the format arguments (minutes, seconds); showCreative replaces
		// this once the ad duration is known.
		countdownView.setText(context.getString(R.string.ad_countdown, 0, 0));
		addView(countdownView);

		skipBackground = new View(context);
		skipBackground.setBackgroundResource(R.drawable.ad_text_bg);
		skipBackground.setVisibility(View.INVISIBLE);
		addView(skipBackground);

		skipView = new TextView(context);
		skipView.setGravity(Gravity.CENTER);
		skipView.setTextColor(Color.WHITE);
		skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSize);
		skipView.setShadowLayer(2, 0, 0, 0x7f000000);
		// With the default skipInterval of 10000 this first label shows 10.
		skipView.setText(context.getString(R.string.ad_skip_countdown, skipInterval / 1000));
		skipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finishAd ignores this tap until skipEnabled has been set by countdownRunnable or
				// showSkipButton.
				finishAd(true);
			}
		});
		skipView.setVisibility(View.INVISIBLE);
		addView(skipView);

		skipIconView = new ImageView(context);
		skipIconView.setImageResource(R.drawable.ad_skip_icon);
		skipIconView.setVisibility(View.INVISIBLE);
		addView(skipIconView);
	}

	/**
	 * Looks only at the first creative and appends the URL of every tracking event whose name
	 * matches the step: 0 start, 1 firstQuartile, 2 midpoint, 3 thirdQuartile, 4 complete, 5
	 * pause, 6 resume, 7 skip; any other step adds nothing.
	 */
	private static void collectTrackingUrls(Creative[] creatives, ArrayList<String> urls, int step) {
		if (creatives != null && creatives.length > 0 && creatives[0] != null) {
			Creative creative = creatives[0];
			if (creative.trackingEvents != null) {
				for (TrackingEvent evt : creative.trackingEvents) {
					if (evt != null) {
						switch (step) {
							case 0:
								if ("start".equals(evt.event)) {
									urls.add(evt.url);
								}
								break;
							case 1:
								if ("firstQuartile".equals(evt.event)) {
									urls.add(evt.url);
								}
								break;
							case 2:
								if ("midpoint".equals(evt.event)) {
									urls.add(evt.url);
								}
								break;
							case 3:
								if ("thirdQuartile".equals(evt.event)) {
									urls.add(evt.url);
								}
								break;
							case 4:
								if ("complete".equals(evt.event)) {
									urls.add(evt.url);
								}
								break;
							case 5:
								if ("pause".equals(evt.event)) {
									urls.add(evt.url);
								}
								break;
							case 6:
								if ("resume".equals(evt.event)) {
									urls.add(evt.url);
								}
								break;
							case 7:
								if ("skip".equals(evt.event)) {
									urls.add(evt.url);
								}
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Arms the 5-second timeout before preparing, so a prepare that never finishes fails the ad
	 * unless onPrepared removes it first. Returns false on null input or when setDataSource or
	 * prepareAsync throws; callers then run fallbackOrFinish, whose finish path removes the
	 * timeout through release.
	 */
	private boolean startPlayback(MediaPlayer player, String mediaPath) {
		boolean success = false;
		if (player != null && mediaPath != null) {
			postDelayed(timeoutRunnable, 5000);
			recordStep(3);
			try {
				player.setDataSource(mediaPath);
				player.prepareAsync();
				success = true;
			} catch (IOException e) {
				// ignore
			} catch (IllegalArgumentException e) {
				// ignore
			} catch (IllegalStateException e) {
				// ignore
			}
		}
		return success;
	}

	/**
	 * Returns true only for a wrapper whose tag URI has not been followed yet. A repeated URI
	 * returns false, so loadCallback treats that response as final instead of requesting the same
	 * URI again.
	 */
	private boolean addWrapper(ApiVastAdResult result) {
		boolean written = false;
		if (result != null && result.wrapper != null && !TextUtils.isEmpty(result.wrapper.vastAdTagUri)) {
			if (wrapperResults != null) {
				boolean found = false;
				for (ApiVastAdResult r : wrapperResults) {
					if (r != null && r.wrapper != null && result.wrapper.vastAdTagUri.equals(r.wrapper.vastAdTagUri)) {
						found = true;
						break;
					}
				}
				if (!found) {
					wrapperResults.add(result);
					written = true;
				}
			} else {
				wrapperResults = new ArrayList<>();
				wrapperResults.add(result);
				written = true;
			}
		}
		return written;
	}

	/**
	 * Wrapper URLs come first, in the order the wrappers were followed, then the inline ad's;
	 * returns null rather than an empty array when nothing matched.
	 */
	private String[] getTrackingUrls(int step) {
		ArrayList<String> allUrls = new ArrayList<>();
		if (wrapperResults != null) {
			for (ApiVastAdResult result : wrapperResults) {
				if (result != null && result.wrapper != null) {
					collectTrackingUrls(result.wrapper.creatives, allUrls, step);
				}
			}
		}
		if (adResult != null) {
			collectTrackingUrls(adResult.creatives, allUrls, step);
		}
		return !allUrls.isEmpty() ? allUrls.toArray(new String[allUrls.size()]) : null;
	}

	/**
	 * Assumes the first entry of result.creatives is present. A parsed offset above 0 wins; otherwise
	 * result.skipInterval is used.
	 */
	private static int getSkipOffset(ApiVastAdResult result) {
		int offset = 0;
		if (result.creatives[0].skipOffset != null) {
			offset = parseTime(result.creatives[0].skipOffset);
			if (offset > 0) {
				return offset;
			}
		}
		// A skipOffset of "00:00:05" returns 5; "00:00:00" or an unparsable value falls through to
		// result.skipInterval.
		return result.skipInterval;
	}

	/**
	 * Called with true by the skip button and with false by close(). A skip is ignored until
	 * skipEnabled, while a close always proceeds. Tracking runs only while an ad result is held,
	 * then the listener hears onAdClosed and release tears everything down.
	 */
	private void finishAd(boolean skipped) {
		if (!skipped || skipEnabled) {
			if (adResult != null) {
				if (skipped) {
					AdTracker.reportSkipped(getContext(), vastVendor, adResult.adId, getPlayedTime(), adPosition);
					AdTracker.trackUrl(adResult.skipBeacon);
					AdTracker.trackUrls(getTrackingUrls(7));
					recordStep(7);
				} else {
					AdTracker.reportClosed(getContext(), vastVendor, adResult.adId, getPlayedTime(), adPosition);
					recordStep(9);
				}
			}
			if (skipEnabled) {
				// Only an ad that reached its skippable point is marked as shown.
				AdManager.markShown(getContext(), null, 3);
			}
			if (adListener != null) {
				adListener.onAdClosed(vendorId);
			}
			release();
		}
	}

	/**
	 * release can run from several paths, such as timeout, error, completion and close, so
	 * statsReported limits the summary to one report per view.
	 */
	private void reportStats(String creativeId) {
		if (AdManager.isInitialized() && trackingStats != null && !statsReported && !TextUtils.isEmpty(trackingStats.toString())) {
			statsReported = true;
			AdTracker.reportError(getContext(), vastVendor, creativeId, trackingStats.toString(), adPosition);
		}
	}

	/**
	 * True only on the tick where played time first reaches the threshold: previous 7, current 8,
	 * threshold 8 gives true, and the next tick (8, 9) gives false.
	 */
	private static boolean crossedThreshold(int previous, int current, int threshold) {
		return previous < threshold && current >= threshold;
	}

	/**
	 * Needs both adResult and mediaPath. The surface is created once and reused when
	 * fallbackOrFinish calls back in. Ends by preparing a new player, which starts at once or
	 * waits for surfaceCreated.
	 */
	private boolean showCreative() {
		boolean success = false;
		if (adResult != null && mediaPath != null) {
			if (videoSurface == null) {
				videoSurface = new SurfaceView(getContext());
				videoSurface.setZOrderMediaOverlay(true);
				SurfaceHolder holder = videoSurface.getHolder();
				// This buffer type is deprecated and ignored on newer Android releases; it only
				// matters on older ones.
				@SuppressWarnings("deprecation")
				int type = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
				holder.setType(type);
				holder.addCallback(new SurfaceHolder.Callback() {
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						surfaceHolder = holder;
						if (mediaPlayer != null) {
							try {
								mediaPlayer.setDisplay(holder);
							} catch (IllegalStateException e) {
								// ignore
							}
							// preparePlayer sets waitingForSurface when no surface existed yet, so
							// the data source is set and prepared only once a display is attached.
							if (waitingForSurface) {
								if (startPlayback(mediaPlayer, mediaPath)) {
									waitingForSurface = false;
								} else {
									fallbackOrFinish();
								}
							}
						}
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						// Clearing the holder makes the next preparePlayer wait for a new surface
						// instead of using a dead one.
						surfaceHolder = null;
					}
				});
				videoSurface.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Not forced, so openClickThrough ignores video taps while the end card is
						// showing.
						openClickThrough(false);
					}
				});
				addView(videoSurface, 0);
			}
			if (!TextUtils.isEmpty(adResult.imageUrl)) {
				if (endCardView == null) {
					endCardView = new ImageView(getContext());
					endCardView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openClickThrough(true);
						}
					});
					addView(endCardView);
				}
				// Hidden until imageCallback delivers the bitmap, which also supplies the aspect
				// ratio that onMeasure needs.
				endCardView.setVisibility(INVISIBLE);
				ImageLoader.load(adResult.imageUrl, imageCallback);
			}
			setVisibility(VISIBLE);
			Context context = getContext();
			int duration = durationSeconds;
			if (duration < 0) {
				duration = 0;
			}
			// A duration of 95 seconds shows as 1 minute 35 seconds; a negative duration is shown
			// as zero.
			countdownView.setText(context.getString(R.string.ad_countdown, duration / 60, duration % 60));
			preparePlayer();
			success = true;
		}
		return success;
	}

	/**
	 * When a media file was picked but not played from cache, it is handed to preloadMedia so a
	 * later ad can use it. adResult is cleared first, so clicks and finishAd after this point
	 * report nothing. The view itself is not hidden or detached here.
	 */
	private void release() {
		if (cachedFile != null) {
			MediaFileCache.preloadMedia(cachedFile);
		}
		String creativeId = adResult == null ? null : adResult.adId;

		adResult = null;
		removeCallbacks(progressRunnable);
		removeCallbacks(countdownRunnable);
		removeCallbacks(timeoutRunnable);
		if (mediaPlayer != null) {
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnPreparedListener(null);
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// ignore
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

		reportStats(creativeId);
	}

	/**
	 * Retries once from the remote URL when a local file failed. The old player is torn down, the
	 * cached copy is deleted and showCreative runs again with reset progress. A remote path, a
	 * null or unchanged fallback, or a file still downloading goes to the finish branch instead.
	 */
	private void fallbackOrFinish() {
		boolean finished = true;
		if (adResult != null && mediaPath != null && !mediaPath.startsWith("http")) {
			removeCallbacks(progressRunnable);
			removeCallbacks(countdownRunnable);
			removeCallbacks(timeoutRunnable);
			if (mediaPlayer != null) {
				mediaPlayer.setOnErrorListener(null);
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnPreparedListener(null);
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
					// ignore
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			MediaFile variant = MediaFileCache.pickMediaFile(adResult.creatives[0]);
			if (variant != null && !MediaFileCache.isDownloading(variant)) {
				String cachedPath = MediaFileCache.getCachedFile(variant);
				if (cachedPath != null) {
					File cachedFile = new File(cachedPath);
					if (cachedFile.exists()) {
						cachedFile.delete();
					}
				}
				String fallbackMedia = MediaFileCache.getMediaUrl(variant);
				// Remembering the variant lets release preload it again after the deleted copy.
				this.cachedFile = variant;
				if (fallbackMedia != null && !fallbackMedia.equals(mediaPath)) {
					finished = false;
					mediaPath = fallbackMedia;
					durationSeconds = getTotalDuration();
					playedBaseMillis = 0;
					seekPosition = 0;
					showCreative();
				}
			}
		}
		if (finished) {
			if (adResult != null) {
				AdTracker.reportClosed(getContext(), vastVendor, adResult.adId, getPlayedTime(), adPosition);
				// Failure fires the inline error URLs and each followed wrapper's error URL before
				// the listener hears onAdFailed.
				AdTracker.trackUrls(adResult.inLineErrors);
				if (wrapperResults != null) {
					for (ApiVastAdResult r : wrapperResults) {
						if (r != null && r.wrapper != null) {
							AdTracker.trackUrl(r.wrapper.error);
						}
					}
				}
			}
			if (adListener != null) {
				adListener.onAdFailed(vendorId, 0);
			}
			recordStep(4);
			release();
		}
	}

	@SuppressWarnings("unused")
	private int getDurationTimeMillis() {
		return durationSeconds * 1000;
	}

	/**
	 * Seconds are truncated separately, so base 1500 ms plus position 2700 ms gives 1 + 2 = 3,
	 * while getPlayedTimeMillis gives 4200; the player position counts only while playing.
	 */
	private int getPlayedTime() {
		int pt = playedBaseMillis / 1000;
		if (mediaPlayer != null && playing) {
			try {
				pt += mediaPlayer.getCurrentPosition() / 1000;
			} catch (Exception e) {
				// ignore
			}
		}
		return pt;
	}

	private int getPlayedTimeMillis() {
		int pt = playedBaseMillis;
		if (mediaPlayer != null && playing) {
			try {
				pt += mediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				// ignore
			}
		}
		return pt;
	}

	/**
	 * Parses the first creative's duration string, giving 0 when it is missing; onPrepared then
	 * falls back to the player's own duration.
	 */
	private int getTotalDuration() {
		int total = 0;
		if (adResult != null && adResult.creatives != null) {
			Creative creative = adResult.creatives[0];
			if (creative != null && creative.duration != null) {
				total = parseTime(creative.duration);
			}
		}
		return total;
	}

	/**
	 * Replaces any existing player with a fresh one and registers this view as listener before
	 * starting, so prepare, error and completion callbacks reach it.
	 */
	private void preparePlayer() {
		if (adResult != null && mediaPath != null) {
			if (mediaPlayer != null) {
				mediaPlayer.setOnErrorListener(null);
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.release();
				mediaPlayer = null;
			}

			playing = false;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
				mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						videoWidth = width;
						videoHeight = height;
						requestLayout();
					}
				});
			}
			if (surfaceHolder != null) {
				waitingForSurface = false;
				try {
					mediaPlayer.setDisplay(surfaceHolder);
				} catch (IllegalStateException e) {
					// ignore
				}
				// Returns right after fallbackOrFinish because that call has already torn down or
				// replaced this player.
				if (!startPlayback(mediaPlayer, mediaPath)) {
					fallbackOrFinish();
					return;
				}
			} else {
				waitingForSurface = true;
			}

			// The chosen file's declared size sizes the surface until onVideoSizeChanged reports
			// the real one.
			MediaFile variant = MediaFileCache.pickMediaFile(adResult.creatives[0]);
			videoWidth = variant.width;
			videoHeight = variant.height;
			requestLayout();
		}
	}

	/**
	 * countdownRunnable compares this value with elapsed wall-clock seconds; 0 or less disables
	 * the countdown skip.
	 */
	public void setSkipInterval(int interval) {
		skipInterval = interval;
	}

	/**
	 * Seconds after which skip is enabled regardless of skipInterval; 0 turns it off.
	 */
	public void setForceSkipInterval(int interval) {
		forceSkipInterval = interval;
	}

	/**
	 * Unlike countdownRunnable's path, this also hides the countdown; the change is posted, so it
	 * runs on the view's message queue.
	 */
	public void showSkipButton() {
		if (!skipEnabled) {
			post(new Runnable() {
				@Override
				public void run() {
					skipEnabled = true;
					skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSize);
					if (TextUtils.isEmpty(skipString)) {
						skipView.setText(R.string.ad_skip);
					} else {
						skipView.setText(skipString);
					}
					skipView.setVisibility(VISIBLE);
					skipBackground.setVisibility(VISIBLE);
					skipIconView.setVisibility(VISIBLE);
					countdownView.setVisibility(INVISIBLE);
				}
			});
		}
	}

	@SuppressWarnings("UnusedReturnValue")
	public boolean openClickThrough(boolean forced) {
		boolean success = true;
		if (adResult != null) {
			if (endCardView != null && endCardView.getVisibility() == View.VISIBLE && !forced) {
				success = false;
			} else {
				Creative creative = adResult.creatives[0];
				if (creative != null && creative.clickThrough != null) {
					String clickUrl = creative.clickThrough.trim();
					if (clickUrl.startsWith("http")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(clickUrl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getContext().startActivity(intent);
						} catch (Exception e) {
							// ignore
						}
					} else if (adListener != null) {
						adListener.onAdInfo(creative.clickThrough);
					}

					AdTracker.reportClick(getContext(), vastVendor, adResult.adId, getPlayedTime(), adPosition);
					AdTracker.trackUrls(creative.clickTracking);

					if (wrapperResults != null) {
						for (ApiVastAdResult wrapperResult : wrapperResults) {
							if (wrapperResult != null && wrapperResult.wrapper != null && wrapperResult.wrapper.creatives != null) {
								for (Creative wrapperCreative : wrapperResult.wrapper.creatives) {
									// Click tracking from every creative of every followed wrapper
									// is fired, not just the first one.
									AdTracker.trackUrls(wrapperCreative.clickTracking);
								}
							}
						}
					}

					if (adListener != null) {
						adListener.onAdClicked(vendorId);
					}
				}
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Only for manual showing, when autoShow is off. If the media was being cached earlier and the
	 * cached file now exists, playback switches to it.
	 */
	@SuppressWarnings({"UnusedReturnValue", "unused"})
	public boolean retryShow() {
		boolean success = false;
		if (!autoShow) {
			if (cachedFile != null) {
				String cached = MediaFileCache.getCachedFile(cachedFile);
				if (cached != null) {
					mediaPath = cached;
					cachedFile = null;
				}
			}

			success = showCreative();
		}
		return success;
	}

	public void close() {
		finishAd(false);
	}

	public void setAdListener(AdListener l) {
		adListener = l;
	}

	public void setAutoShow(boolean value) {
		autoShow = value;
	}

	public void setAdPosition(String adPosition) {
		this.adPosition = adPosition;
	}

	public void setAdUrl(String url) {
		adUrl = url;
	}

	/**
	 * A wrapper response requests its tag URI with this same callback, and only a non-wrapper or
	 * repeated response is handled as final. The 2-second timeout from loadAd keeps running across
	 * these hops.
	 */
	private HttpCallback loadCallback = new HttpCallback() {
		@Override
		public void onResponse(HttpResult response) {
			boolean followUp = false;
			if (response != null && response.data instanceof ApiVastAdResult) {
				ApiVastAdResult res = (ApiVastAdResult) response.data;
				if (addWrapper(res)) {
					followUp = true;
					RequestDispatcher.enqueue(HttpRequest.create(res.wrapper.vastAdTagUri).setTimeout(5), ApiVastAdResult.class, this, 0, null);
				}
			}
			if (!followUp) {
				removeCallbacks(timeoutRunnable);
				trackStep(2, response != null ? response.data : null);
				if (response != null && response.data instanceof ApiVastAdResult) {
					ApiVastAdResult res = (ApiVastAdResult) response.data;
					if (res.creatives != null && res.creatives.length > 0) {
						MediaFile variant = MediaFileCache.pickMediaFile(res.creatives[0]);
						// resolved already true means the timeout has failed this ad, so the late
						// result only fires error and no-ad URLs and preloads the media for later.
						if (resolved) {
							AdTracker.trackUrl(res.error);
							if (wrapperResults != null) {
								for (ApiVastAdResult wrapper : wrapperResults) {
									if (wrapper != null && wrapper.wrapper != null) {
										AdTracker.trackUrl(wrapper.wrapper.error);
									}
								}
							}
							AdTracker.trackUrl(res.noAdImpression);
							MediaFileCache.preloadMedia(variant);
							return;
						} else if (variant != null && !MediaFileCache.isDownloading(variant)) {
							String path = MediaFileCache.getCachedFile(variant);
							if (path == null) {
								// With cacheMediaFile set the ad never streams: path stays null,
								// the ad fails now, and release preloads the variant for a later
								// ad.
								if (!cacheMediaFile) {
									path = MediaFileCache.getMediaUrl(variant);
								}
								cachedFile = variant;
							}
							if (path != null) {
								if (adListener != null) {
									adListener.onAdReceived(vendorId);
								}
								adResult = res;
								mediaPath = path;
								durationSeconds = getTotalDuration();
								playedBaseMillis = 0;
								seekPosition = 0;
								// For example, a skipOffset of "00:00:05" sets skipInterval to 5.
								int skipOffset = getSkipOffset(res);
								if (skipOffset > 0) {
									setSkipInterval(skipOffset);
								}
								if (res.forceSkipInterval > 0) {
									setForceSkipInterval(res.forceSkipInterval);
								}
								if (autoShow) {
									showCreative();
								}
								return;
							}
						}
					} else {
						AdTracker.trackUrl(res.error);
						if (wrapperResults != null) {
							for (ApiVastAdResult wrapper : wrapperResults) {
								if (wrapper != null && wrapper.wrapper != null) {
									AdTracker.trackUrl(wrapper.wrapper.error);
								}
							}
						}
						AdTracker.trackUrl(res.noAdImpression);
					}
				}
				// Reached for empty or invalid responses, a file still downloading, or no usable
				// path; resolved stops a pending timeout from reporting a second failure.
				resolved = true;
				if (adListener != null) {
					adListener.onAdFailed(vendorId, 0);
				}
				release();
			}
		}
	};

	public void setVastVendor(String vendor) {
		vastVendor = vendor;
	}

	public void setVideoId(int id) {
		videoId = id;
	}

	public void setSkipString(String value) {
		skipString = value;
	}

	public void setCacheMediaFile(boolean cacheMediaFile) {
		this.cacheMediaFile = cacheMediaFile;
	}
	/**
	 * Step 1 is recorded before the request goes out, and resolved is reset for this load. Without
	 * autoShow no 2-second timeout is armed, so a slow response is still accepted.
	 */
	public void loadAd() {
		recordStep(1);
		RequestDispatcher.enqueue(HttpRequest.post(adUrl).setTimeout(5)
				.setBody(PayloadEncoder.encode(AdTracker.buildPayload(getContext(), videoId, null, -1, null, adPosition))),
				ApiVastAdResult.class, loadCallback, 0, null);
		resolved = false;
		removeCallbacks(timeoutRunnable);
		if (autoShow) {
			postDelayed(timeoutRunnable, 2000);
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		// Callbacks from a player that has been replaced are dropped.
		if (mediaPlayer == mp) {
			post(completeRunnable);
		}
	}

	/**
	 * Completion fires complete tracking, marks the ad shown, closes through the listener, records
	 * step 8 and releases.
	 */
	private Runnable completeRunnable = new Runnable() {
		@Override
		public void run() {
			if (adResult != null) {
				AdTracker.reportCompleted(getContext(), vastVendor, adResult.adId, getPlayedTime(), adPosition);
				AdTracker.trackUrls(getTrackingUrls(4));
			}
			AdManager.markShown(getContext(), null, 3);
			if (adListener != null) {
				adListener.onAdClosed(vendorId);
			}
			recordStep(8);
			release();
		}
	};

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mediaPlayer == mp) {
			fallbackOrFinish();
		}
		// Returning false would normally make MediaPlayer call onCompletion, but fallbackOrFinish
		// has already cleared the listener and swapped out mediaPlayer, so completeRunnable is not
		// posted.
		return false;
	}

	/**
	 * Starting at -1 means a threshold of 0, such as durationSeconds / 4 for ads under 4 seconds,
	 * counts as crossed on the first tick.
	 */
	private int lastPlayedSeconds = -1;

	/**
	 * Checks once a second for crossed quartiles. For a 30-second ad the thresholds are 7, 15 and
	 * 22 seconds. It stops rescheduling once the player is gone or the duration is unknown.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && durationSeconds > 0) {
				if (playing) {
					int playedSeconds = (playedBaseMillis + mediaPlayer.getCurrentPosition()) / 1000;
					if (crossedThreshold(lastPlayedSeconds, playedSeconds, durationSeconds / 4)) {
						AdTracker.trackUrls(getTrackingUrls(1));
					}
					if (crossedThreshold(lastPlayedSeconds, playedSeconds, durationSeconds / 2)) {
						AdTracker.trackUrls(getTrackingUrls(2));
					}
					if (crossedThreshold(lastPlayedSeconds, playedSeconds, durationSeconds * 3 / 4)) {
						AdTracker.trackUrls(getTrackingUrls(3));
					}
					lastPlayedSeconds = playedSeconds;
				}
				postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Updates the mm:ss countdown and the skip state once a second and reposts itself until
	 * release removes it.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && playing) {
				if (countdownView != null && skipView != null) {
					Context context = getContext();
					int playedFullSeconds = (playedBaseMillis + mediaPlayer.getCurrentPosition()) / 1000;
					int totalCountdown = durationSeconds - playedFullSeconds;
					if (totalCountdown < 0) {
						totalCountdown = 0;
					}
					countdownView.setText(context.getString(R.string.ad_countdown, totalCountdown / 60, totalCountdown % 60));
					if (!skipEnabled) {
						// Elapsed time is wall-clock seconds since onPrepared plus any seek
						// offset, so it keeps counting even if the player stalls.
						int elapsed = (int) (System.currentTimeMillis() / 1000) - startTimeSeconds + seekPosition / 1000;
						boolean showSkip = false;
						if (forceSkipInterval > 0 && elapsed > forceSkipInterval + 1) {
							showSkip = true;
							skipEnabled = true;
						} else if (skipInterval > 0 && (skipInterval < durationSeconds || elapsed > skipInterval + 1)) {
							int secondsLeft = skipInterval - elapsed;
							skipView.setVisibility(VISIBLE);
							skipBackground.setVisibility(VISIBLE);
							if (secondsLeft <= 0) {
								skipEnabled = true;
								showSkip = true;
							} else {
								skipView.setText(context.getString(R.string.ad_skip_countdown, secondsLeft));
							}
						}
						if (showSkip) {
							skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSize);
							if (TextUtils.isEmpty(skipString)) {
								skipView.setText(R.string.ad_skip);
							} else {
								skipView.setText(skipString);
							}
							skipView.setVisibility(VISIBLE);
							skipBackground.setVisibility(VISIBLE);
							skipIconView.setVisibility(VISIBLE);
						}
					}
				}
			}
			postDelayed(this, 1000);
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mediaPlayer == mp) {
			removeCallbacks(timeoutRunnable);
			recordStep(6);

			resolved = true;

			startTimeSeconds = (int) (System.currentTimeMillis() / 1000);
			playing = true;
			if (durationSeconds <= 0) {
				// getDuration is in milliseconds, so 30500 becomes 30 seconds.
				durationSeconds = mediaPlayer.getDuration() / 1000;
			}
			mediaPlayer.start();
			if (seekPosition > 0) {
				mediaPlayer.seekTo(seekPosition);
			} else {
				startTracked = true;
				AdTracker.reportShow(getContext(), vastVendor, adResult.adId, adPosition);
				AdTracker.trackUrls(adResult.impressions);
				if (wrapperResults != null) {
					for (ApiVastAdResult wrapper : wrapperResults) {
						if (wrapper != null && wrapper.wrapper != null) {
							AdTracker.trackUrls(wrapper.wrapper.impressions);
						}
					}
				}
				AdTracker.trackUrls(getTrackingUrls(0));

				if (adListener != null) {
					adListener.onAdImpression(vendorId);
				}
			}
			post(countdownRunnable);
			post(progressRunnable);
		}
	}

	/**
	 * Armed by loadAd for 2 seconds and by startPlayback for 5 seconds; acts only while nothing
	 * has resolved the ad yet.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (!resolved) {
				resolved = true;
				if (adResult != null) {
					AdTracker.trackUrl(adResult.error);
					if (wrapperResults != null) {
						for (ApiVastAdResult wrapper : wrapperResults) {
							if (wrapper != null && wrapper.wrapper != null) {
								AdTracker.trackUrl(wrapper.wrapper.error);
							}
						}
					}
					AdTracker.trackUrl(adResult.noAdImpression);
				}
				if (adListener != null) {
					adListener.onAdFailed(vendorId, 0);
				}
				recordStep(5);
				release();
			}
		}
	};

	/**
	 * The bitmap size is kept so onMeasure can scale the end card height to the image's aspect
	 * ratio.
	 */
	private ImageLoader.LoadCallback imageCallback = new ImageLoader.LoadCallback() {
		@Override
		public void onLoaded(String url, Bitmap bitmap) {
			if (bitmap != null) {
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				endCardView.setImageBitmap(bitmap);
				endCardView.setVisibility(VISIBLE);
			}
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (videoSurface != null) {
			int pl = l;
			int pt = t;
			int pw = r - pl;
			int ph = b - pt;
			int ow = videoSurface.getMeasuredWidth();
			int oh = videoSurface.getMeasuredHeight();
			videoSurface.layout((pw - ow) / 2, (ph - oh) / 2, (pw + ow) / 2, (ph + oh) / 2);
		}

		if (countdownView != null && skipView != null) {
			{
				int pl = edgeMargin + l;
				int pb = b - bottomMargin;
				int cw = countdownView.getMeasuredWidth();
				int ch = countdownView.getMeasuredHeight();
				countdownView.layout(pl, pb - (controlsHeight + ch) / 2, pl + cw, pb - (controlsHeight - ch) / 2);
			}
			if (skipBackground.getVisibility() != View.VISIBLE) {
				// This return also skips the end card layout below while the skip background is
				// hidden.
				return;
			}
			int pr = r - bottomMargin;
			int pb = b - bottomMargin;
			int sw = skipView.getMeasuredWidth();
			int sh = skipView.getMeasuredHeight();
			if (skipEnabled) {
				// Text and icon are centered together in the band: with pr 1053, band 200, text 80
				// and icon 48, the text starts at 889, the icon spans 969 to 1017 and the
				// background spans 853 to 1053.
				int sl = pr - (skipAreaWidth + sw + primaryTextSize) / 2;
				int st = pb - (controlsHeight + sh) / 2;
				skipView.layout(sl, st, sl + sw, st + sh);
				sl += sw;
				st = pb - (controlsHeight + primaryTextSize) / 2;
				skipIconView.layout(sl, st, sl + primaryTextSize, st + primaryTextSize);
			} else {
				int sl = pr - (skipAreaWidth + sw) / 2;
				int st = pb - (controlsHeight + sh) / 2;
				skipView.layout(sl, st, sl + sw, st + sh);
			}
			skipBackground.layout(pr - skipAreaWidth, pb - controlsHeight, pr, pb);
		}

		if (endCardView != null && endCardView.getVisibility() == VISIBLE) {
			endCardView.layout(overlayLeft, overlayTop, overlayLeft + overlayWidth, overlayTop + overlayHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (videoSurface != null) {
			int videoWidth = this.videoWidth;
			int videoHeight = this.videoHeight;
			if (videoWidth == 0 || videoHeight == 0) {
				videoWidth = parentWidth;
				videoHeight = parentHeight;
			}
			if (parentWidth > 0 && parentHeight > 0) {
				int targetWidth, targetHeight;
				if (parentWidth * videoHeight > parentHeight * videoWidth) {
					targetWidth = parentHeight * videoWidth / videoHeight;
					targetHeight = parentHeight;
				} else {
					targetWidth = parentWidth;
					targetHeight = parentWidth * videoHeight / videoWidth;
				}
				videoSurface.measure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));
			}
		}

		if (adResult != null && endCardView != null && endCardView.getVisibility() == VISIBLE) {
			// The end card position and width are fractions of the parent width taken from the ad
			// result, and the height follows the bitmap's aspect ratio.
			overlayLeft = (int) (parentWidth * adResult.positionX);
			overlayTop = (int) (parentWidth * adResult.positionY);
			overlayWidth = (int) (parentWidth * adResult.width);
			overlayHeight = overlayWidth * bitmapHeight / bitmapWidth;
		}

		if (countdownView != null && skipView != null) {
			int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			countdownView.measure(measureSpec, measureSpec);
			skipView.measure(measureSpec, measureSpec);

			// The band size is fixed on first measure, and after that skipAreaWidth only grows.
			// This keeps the background from shrinking when the label changes from a countdown to
			// the skip text.
			if (controlsHeight <= 0 || skipAreaWidth <= 0) {
				controlsHeight = Math.max(countdownView.getMeasuredHeight(), skipView.getMeasuredHeight() + buttonVerticalPadding * 2);
				skipAreaWidth = skipView.getMeasuredWidth() + buttonHorizontalPadding * 2;
			} else {
				if (skipAreaWidth < skipView.getMeasuredWidth() + buttonHorizontalPadding * 2) {
					skipAreaWidth = skipView.getMeasuredWidth() + buttonHorizontalPadding * 2;
				}
			}
		}

		setMeasuredDimension(parentWidth, parentHeight);
	}
}
