/*
 * Loads an interstitial (type 3) ad into a hidden view and reveals it once the chosen vendor
 * reports it loaded. loadAd picks a vendor through AdManager when the interval allows. The vendor
 * view is attached once a vendor exists and this view is in a window, whichever comes last. Each
 * failure of a weighted pick adds the vendor's name to the exclusion list and posts a retry with a
 * fresh pick. Up to five vendors are tried in all, after which the load is marked failed.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class InterstitialAdView extends BaseAdView {
    private boolean windowAttached;

    private boolean landscape = true;
    private boolean portrait = true;
    private boolean soundEnabled = true;
    private boolean muted = false;
    private boolean autoShow = false;
    private boolean closeBtnEnabled = true;

    private int videoId = -1;
    private String configKey;
    private boolean forceShow;
    private int retryCount;

    public InterstitialAdView(Context context) {
        this(context, null);
    }

    public InterstitialAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVisibility(View.GONE);
    }

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            showVendorView();
        }
    };

    private Runnable failRunnable = new Runnable() {
        @Override
        public void run() {
            destroyVendor();
            if (activity != null) {
                // retryCount starts at 0 in loadAd, so the first four failures each try another
                // vendor and the fifth calls markFailed.
                retryCount++;
                if (retryCount < 5) {
                    createVendor();
                    showVendorView();
                } else {
                    markFailed();
                }
            }
        }
    };

    private void createVendor() {
        // A configKey that names a known vendor fixes the choice to that vendor's item in the
        // adKey config. Otherwise a weighted pick runs that excludes the names in vendorNames.
        int vendorId = AdManager.vendorIndex(configKey);
        if (vendorId >= 0) {
            vendorConfig = AdManager.findVendorItemForKey(adKey, 3, vendorId);
        } else {
            // Bits follow AdManager.isVendorAvailable: 2 and 1 require portrait and landscape
            // support, 0x10 and 0x20 keep only video or only non-video vendors. Mixed
            // settings leave those bits 0, so no filter applies.
            int flags = 0;
            if (portrait && !landscape) {
                flags = 2;
            } else if (!portrait && landscape) {
                flags = 1;
            }
            // soundEnabled is never changed in this class, so muted false adds 0x20 (non-video
            // only) and muted true adds nothing. Defaults give flags 0x20, and
            // setPortrait(true).setLandscape(false) with muted false gives 0x22.
            if (muted && !soundEnabled) {
                flags = flags | 0x10;
            } else if (!muted && soundEnabled) {
                flags = flags | 0x20;
            }
            vendorConfig = AdManager.pickVendorForKey(adKey, 3, vendorNames, flags);
        }

        if (vendorConfig != null) {
            Log.i("qx_ad", "AdInterstitial init " + vendorConfig.vendor);
            Bundle args = new Bundle();
            args.putInt("video_id", videoId);
            args.putBoolean("auto_show", autoShow);
            args.putBoolean("close_btn_enable", closeBtnEnabled);
            args.putString("extra_position", getPosition());
            args.putString("vast_vendor", vendorConfig.vendor);
            // Passing this as both container and listener routes the vendor's callbacks to the
            // onAd overrides below.
            vendor = AdManager.getVendor(vendorConfig)
                    .createAd(3, vendorConfig.key, args, activity, this, this);
        } else {
            Log.i("qx_ad", "AdInterstitial no available ad vendor");
            markFailed();
        }
    }

    private void showVendorView() {
        if (activity != null && vendor != null && windowAttached) {
            // Clears any earlier vendor's view, so only one ad view is shown.
            removeAllViews();
            Log.i("qx_ad", "AdInterstitial load " + vendorConfig.vendor);
            if (vendor.getView() != null) {
                View view = vendor.getView();
                LayoutParams lp;
                ViewGroup.LayoutParams srcLP = view.getLayoutParams();
                // The vendor's own FrameLayout params are reused and given centered gravity; any
                // other params are replaced by wrap-content ones.
                if (srcLP != null && srcLP instanceof FrameLayout.LayoutParams) {
                    lp = (LayoutParams) srcLP;
                } else {
                    lp = new LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                lp.gravity = Gravity.CENTER;
                addView(view, lp);
            }
        }
    }

    public InterstitialAdView setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    public InterstitialAdView setPortrait(boolean portrait) {
        this.portrait = portrait;
        return this;
    }

    public InterstitialAdView setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public InterstitialAdView setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
        return this;
    }

    public void loadAd() {
        retryCount = 0;
        if (forceShow || AdManager.isTimeToShow(activity, adKey, 3)) {
            createVendor();
            startLoad();
        }
        // Posted even when no vendor was created. If the view is not yet attached,
        // onAttachedToWindow cancels this and shows the view itself.
        post(loadRunnable);
    }

    @Override
    protected int getAdViewType() {
        return 3;
    }

    /**
     * Stays hidden until the vendor reports loaded. Showing records the time, so isTimeToShow
     * delays the next interstitial for the same key.
     */
    public boolean showIfReady() {
        boolean r = false;
        if (vendor != null && vendor.isLoaded()) {
            setVisibility(View.VISIBLE);
            AdManager.markShown(activity, adKey, 3);
            r = true;
        }
        return r;
    }

    @Override
    public void stopAd() {
        if (vendor != null) {
            vendor.notifyListener();
        }
    }

    @Override
    public void onAdFailed(int vendorId, int errorCode) {
        Log.i("qx_ad", "AdInterstitial onReceiveAdFailed " + AdManager.getVendorName(vendorId));
        super.onAdFailed(vendorId, errorCode);
        addVendorName(vendorConfig);

        // Retries run only for weighted picks; a vendor fixed by configKey is not retried.
        if (AdManager.vendorIndex(configKey) < 0) {
            post(failRunnable);
        }
    }

    @Override
    public void onAdReceived(int vendorId) {
        Log.i("qx_ad", "AdInterstitial onReceiveAd " + AdManager.getVendorName(vendorId));
        super.onAdReceived(vendorId);
        markLoaded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        removeCallbacks(loadRunnable);

        windowAttached = true;
        showVendorView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The vendor is released before windowAttached clears, so a later attach needs a new
        // loadAd to create one.
        destroyVendor();
        windowAttached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performClick() {
        // A click on this container goes to the vendor's view when there is one.
        if (vendor != null && vendor.view != null) {
            return vendor.view.performClick();
        } else {
            return super.performClick();
        }
    }
}
