/*
 * Base view for one ad slot that forwards each AdListener callback to an optional outer listener.
 * It also records tracking events through AdTrackingManager, tagged with ad key, vendor name, view
 * type and position. Impression, click and received events are recorded at most once per view, and
 * a failure only when its vendor id differs from the previous failure. Subclasses drive loadState
 * through startLoad, markLoaded and markFailed. They also keep failed vendor names in vendorNames
 * to exclude them from later picks.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult.TCApiSitesResultVendorConfigItem;

import java.util.ArrayList;

public abstract class BaseAdView extends FrameLayout implements AdListener {
    private String position;

    protected String adKey;
    /**
     * Grows with each addVendorName call, duplicates included; subclasses pass it as the exclusion
     * list for later picks.
     */
    protected ArrayList<String> vendorNames;
    protected AdVendorView vendor;
    protected TCApiSitesResultVendorConfigItem vendorConfig;
    protected Activity activity;

    private AdListener listener;

    /**
     * Starts at -1 until startLoad sets 0, after which markLoaded sets 1 or markFailed sets 2.
     * Each move records one insertUsed call, so markLoaded or markFailed before startLoad does
     * nothing.
     */
    private int loadState = -1;
    /**
     * These flags are never reset, not even by destroyVendor, so a reused view reports each event
     * once in its lifetime.
     */
    private boolean impressionReported = false;
    private boolean receivedReported = false;
    /**
     * Example: failures from vendors 4, 4, 7, 4 record three requests, since only a repeat of the
     * previous id is skipped.
     */
    private int lastFailedVendorId = -1;
    private boolean clickReported = false;

    public BaseAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Any other context leaves activity null, which subclasses check before creating or
        // showing vendors.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public void setAdKey(String key) {
        adKey = key;
    }

    public void stopAd() {
        if (vendor != null) {
            vendor.notifyListener();
        }
    }

    @Override
    public void onAdImpression(int vendorId) {
        if (listener != null) {
            listener.onAdImpression(vendorId);
        }
        if (!impressionReported) {
            impressionReported = true;
            AdTrackingManager.insertShow(adKey, AdManager.getVendorName(vendorId), getAdViewType(), position);
        }
    }

    @Override
    public void onAdFailed(int vendorId, int errorCode) {
        if (listener != null) {
            listener.onAdFailed(vendorId, errorCode);
        }

        if (lastFailedVendorId != vendorId) {
            lastFailedVendorId = vendorId;
            AdTrackingManager.insertRequest(adKey, AdManager.getVendorName(vendorId),
                    getAdViewType(), position, false);
        }
    }

    protected void addVendorName(TCApiSitesResultVendorConfigItem vendorConfig) {
        if (vendorConfig != null) {
            if (vendorNames == null) {
                vendorNames = new ArrayList<>();
            }
            vendorNames.add(vendorConfig.vendor);
        }
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdInfo(String info) {
        if (listener != null) {
            listener.onAdInfo(info);
        }
    }

    protected final void startLoad() {
        if (loadState == -1) {
            loadState = 0;
            AdTrackingManager.insertUsed(adKey, getAdViewType(), isVideoAd(), position, loadState);
        }
    }

    @Override
    public void onAdClosed(int vendorId) {
        if (listener != null) {
            listener.onAdClosed(vendorId);
        }
    }

    protected final void markLoaded() {
        if (loadState == 0) {
            loadState = 1;
            AdTrackingManager.insertUsed(adKey, getAdViewType(), isVideoAd(), position, loadState);
        }
    }

    @Override
    public void onAdReceived(int vendorId) {
        if (listener != null) {
            listener.onAdReceived(vendorId);
        }

        if (!receivedReported) {
            receivedReported = true;
            AdTrackingManager.insertRequest(adKey, AdManager.getVendorName(vendorId),
                    getAdViewType(), position, true);
        }
    }

    protected final void markFailed() {
        if (loadState == 0) {
            loadState = 2;
            AdTrackingManager.insertUsed(adKey, getAdViewType(), isVideoAd(), position, loadState);
        }
    }

    @Override
    public void onAdClicked(int vendorId) {
        if (listener != null) {
            listener.onAdClicked(vendorId);
        }
        if (!clickReported) {
            clickReported = true;
            AdTrackingManager.insertClick(adKey, AdManager.getVendorName(vendorId),
                    getAdViewType(), position);
        }
    }

    protected abstract int getAdViewType();

    protected boolean isVideoAd() {
        return false;
    }

    protected String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    protected void destroyVendor() {
        if (vendor != null) {
            vendor.release();
            vendor = null;
        }
        vendorConfig = null;
    }


}
