/*
 * Registers a vendor factory under AdManager.getVendorName(10), and for media type 3 only it
 * builds an ad backed by a VastAdView. The constructor splits the comma-separated key into skip,
 * caching, URL and forced-skip settings, then reads further options, including an extra_position
 * value, from the Bundle. It configures the view, names the vendor "pixel/media" and then starts
 * loading. isLoaded and notifyListener both act on that same view.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.AdVendorView;
import com.bravovio.ad.vast.VastAdView;
import com.bravovio.ad.annotation.VideoVendor;

/**
 * pixel/media
 * <p>
 * 配置规则：
 * <p>
 * skip_interval, int
 * cache_media_file, boolean
 * ad_url, String
 * force_skip_interval，强制跳过时间
 * <p>
 * auto_show, boolean
 * skip_string, String
 * can_skip, boolean
 * <p>
 * skip_text_normal_size,int
 * skip_text_small_size
 * extra_position, String
 */
@VideoVendor
public class AdPixelPre extends AdVendorView {

    static {
        // Runs once, at class initialisation; the vendor is not registered with AdManager before
        // that.
        AdManager.registerVendor(AdManager.getVendorName(10), new PixelPreVendorFactory());
    }

    private static class PixelPreVendorFactory extends AdVendor {

        @Override
        public AdVendorView createAd(int mediaType, String key, Bundle params, Activity activity, ViewGroup container, AdListener listener) {
            AdVendorView vendor = null;
            // Any other media type returns null, so this factory offers no ad for it.
            if (mediaType == 3) {
                vendor = new AdPixelPre(key, params, activity, listener);
            }

            return vendor;
        }
    }

    /**
     * config is the vendor's key, comma-separated:
     * skip_interval,cache_media_file,ad_url,force_skip_interval. For example "5,true,u,10" gives
     * skip 5, caching on, URL u and forced skip 10. A comma inside the URL would split it. A
     * missing or non-numeric int field stays -1.
     */
    AdPixelPre(String config, Bundle params, Activity activity, AdListener listener) {
        super(10, listener);
        // Fields are read by position, so a key such as "5,true" sets only skip and caching; the
        // URL stays empty and the forced skip stays -1.
        String[] cfg = config.split(",");
        int skipInterval = -1;
        if (cfg.length >= 1) {
            try {
                skipInterval = Integer.parseInt(cfg[0]);
            } catch (NumberFormatException e) {

            }
        }

        boolean cacheMediaFile = false;
        if (cfg.length >= 2) {
            try {
                // Boolean.parseBoolean returns true only for "true", ignoring case, so any other
                // text leaves caching off.
                cacheMediaFile = Boolean.parseBoolean(cfg[1]);
            } catch (NumberFormatException e) {

            }
        }

        String vastAdUrl = "";
        if (cfg.length >= 3) {
            vastAdUrl = cfg[2];
        }

        int forceSkipInterval = -1;
        if (cfg.length >= 4) {
            try {
                forceSkipInterval = Integer.parseInt(cfg[3]);
            } catch (NumberFormatException e) {

            }
        }

        // Bundle defaults: video id -1, auto show on and skip button off; both text sizes default
        // to -1.
        int videoId = optInt(params, "video_id", -1);
        boolean autoShow = optBoolean(params, "auto_show", true);
        String skipString = optString(params, "skip_string");
        boolean canSkip = optBoolean(params, "can_skip", false);
        String extraPosition = optString(params, "extra_position");

        int skipNormalTextSize = optInt(params, "skip_text_normal_size", -1);
        int skipSmallTextSize = optInt(params, "skip_text_small_size", -1);

        VastAdView vastAdView = new VastAdView(activity, vendorId, skipNormalTextSize, skipSmallTextSize);

        // The position from extra_position is passed to the view before loading starts.
        vastAdView.setAdPosition(extraPosition);
        vastAdView.setAdUrl(vastAdUrl);
        vastAdView.setSkipInterval(skipInterval);
        vastAdView.setAdListener(listener);
        vastAdView.setVideoId(videoId);
        vastAdView.setForceSkipInterval(forceSkipInterval);
        vastAdView.setAutoShow(autoShow);
        vastAdView.setCacheMediaFile(cacheMediaFile);

        // When the Bundle gives no skip_string, the view keeps its own skip text.
        if (null != skipString) {
            vastAdView.setSkipString(skipString);
        }

        if (canSkip) {
            vastAdView.showSkipButton();
        }
        // The vendor name and every other setting are applied before loadAd, which starts fetching
        // from inside the constructor.
        vastAdView.setVastVendor("pixel/media");
        vastAdView.loadAd();

        this.view = vastAdView;
    }

    @Override
    public boolean isLoaded() {
        // The answer comes from retryShow on the view. The cast relies on the constructor always
        // storing a VastAdView in view.
        return ((VastAdView) view).retryShow();
    }

    @Override
    public void notifyListener() {
        // Closes the view; nothing happens if view holds anything other than a VastAdView.
        if (view instanceof VastAdView) {
            ((VastAdView) view).close();
        }
    }
}
