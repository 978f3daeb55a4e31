/*
 * Builds this vendor's ad for whatever media type it is given. Type 1 makes a banner view, 3 an
 * interstitial view and 4 or 8 a splash view, each configured from the Bundle, while 5 requests a
 * native ad over HTTP and creates no view. The native response fills nativeAdData and adInfo
 * together and reports onAdReceived; a response without usable data reports onAdFailed with code
 * 0. The click listener uses those two fields to record a click and open its URL, and isLoaded
 * shows an interstitial once it is ready.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdNativeInfo;
import com.bravovio.ad.AdTrackingManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.AdVendorView;
import com.bravovio.ad.vast.AdBannerView;
import com.bravovio.ad.vast.InterstitialAdView;
import com.bravovio.ad.vast.SplashAdView;
import com.bravovio.ad.modules.ApiNativeAdsResult;
import com.bravovio.web.HttpCallback;
import com.bravovio.web.HttpResult;

public class AdQxun extends AdVendorView {
    
    static {
        // Registering through getFactory stores the instance in the static field during class
        // initialisation, so later getFactory calls return that same object.
        AdManager.registerVendor(AdManager.getVendorName(0), getFactory());
    }
    
    private static AdVendor factory;

    /**
     * Creates the factory on the first call and returns the same instance after that.
     */
    public static AdVendor getFactory() {
        if (null == factory) {
            factory = new QxunVendorFactory();
        }
        return factory;
    }
    
    private static class QxunVendorFactory extends AdVendor {
    
        @Override
        public AdVendorView createAd(int mediaType, String key, Bundle params, Activity activity, ViewGroup container, AdListener listener) {
            // Every media type gets an AdQxun instance; a type other than 1, 3, 4, 5 or 8 ends
            // with no view assigned.
            return new AdQxun(mediaType, key, params, activity, listener);
        }
    }
    
    private Activity activity;
    private String key;
    /**
     * nativeAdData and adInfo are assigned together in the native-ad callback and stay null until
     * it succeeds.
     */
    private ApiNativeAdsResult.Data nativeAdData;
    private AdNativeInfo adInfo;
    /**
     * Does nothing until a native ad has arrived. It reads adInfo.adId for tracking, and that is
     * safe because the callback sets adInfo in the same step as nativeAdData.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nativeAdData != null) {
                String clickUrl = nativeAdData.clickUrl;
                AdTrackingManager.trackClick(activity, Integer.toString(adInfo.adId));
                // An "out" prefix means the rest of the url is opened outside the app
                if (clickUrl != null && clickUrl.startsWith("out")) {
                    // substring(3) drops exactly the three letters of the prefix, so "outabc"
                    // opens "abc".
                    Uri uri = Uri.parse(clickUrl.substring(3));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } else {
                    // Without the prefix, the URL is handed to the listener through onAdInfo
                    // instead of being opened here; a null listener or URL skips this step.
                    if (null != listener && null != clickUrl) {
                        listener.onAdInfo(Uri.parse(clickUrl).toString());
                    }
                }
            }
        }
    };

    private AdQxun(int mediaType, String key, Bundle params, final Activity activity, final AdListener listener) {
        super(0, listener);
        this.activity = activity;
        this.key = key;

        String extraPosition = optString(params, "extra_position");

        // Each branch reads only the Bundle keys it needs; video_id defaults to -1 and is used
        // only by the banner and interstitial views.
        if (mediaType == 1) {
            int videoId = optInt(params, "video_id", -1);
            AdBannerView adBannerView = new AdBannerView(activity, key, videoId, extraPosition);
            adBannerView.setAdListener(listener);
            view = adBannerView;
        }
        else if (mediaType == 3) {
            int videoId = optInt(params, "video_id", -1);
            // The close button is on unless the Bundle sets close_btn_enable to false.
            boolean closeBtnEnable = optBoolean(params, "close_btn_enable", true);
            InterstitialAdView interstitialAdView = new InterstitialAdView(activity, key, videoId, extraPosition);
            interstitialAdView.setCloseBtnEnable(closeBtnEnable);
            interstitialAdView.setAdListener(listener);
            view = interstitialAdView;
        }
        else if (mediaType == 4 || mediaType == 8) {
            // Types 4 and 8 share one splash view; is_vip defaults to false.
            boolean isVip = optBoolean(params, "is_vip", false);
            SplashAdView splashAdView = new SplashAdView(activity, key, isVip, extraPosition);
            splashAdView.setAdListener(listener);
            view = splashAdView;
        }
        else if (mediaType == 5) {
            String adType = optString(params, "type");
            String adOrder = optString(params, "order");
            String adTag = optString(params, "tag");
            String adArea = optString(params, "area");
            String adYear = optString(params, "year");


            // The request is asynchronous: the constructor returns before the response arrives and
            // view stays unset for this type, so the result reaches the listener only through this
            // callback.
            AdTrackingManager.requestNativeAds(activity, key, adType, adOrder, adTag, adArea, adYear, extraPosition, new HttpCallback() {
                @Override
                public void onResponse(HttpResult response) {
                    // A null response, data of any other type, or a result whose data is null all
                    // fall through to onAdFailed.
                    if (response != null && response.data instanceof ApiNativeAdsResult) {
                        ApiNativeAdsResult result = (ApiNativeAdsResult) response.data;
                        ApiNativeAdsResult.Data data = result.data;
                        if (data != null) {
                            adInfo = new AdNativeInfo();
                            adInfo.adId = data.id;
                            adInfo.iconUrl = data.iconUrl;
                            adInfo.title = data.title;
                            adInfo.desc = data.desc;
                            adInfo.score = data.score;
                            adInfo.clickUrl = data.clickUrl;
                            adInfo.width = data.width;
                            adInfo.height = data.height;
                            adInfo.position = data.position;
                            adInfo.isBrand = data.isBrand;
                            nativeAdData = data;
            
                            if (AdQxun.this.listener != null) {
                                AdQxun.this.listener.onAdReceived(vendorId);
                            }
                            // Returning here keeps a successful response from also reporting
                            // onAdFailed below.
                            return;
                        }
                    }
    
                    if (AdQxun.this.listener != null) {
                        AdQxun.this.listener.onAdFailed(vendorId, 0);
                    }
    
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        boolean isLoaded = false;
        // Only interstitial views count, so a banner, splash or native instance always returns
        // false. When the interstitial is ready, it is shown before true is returned.
        if (view instanceof InterstitialAdView) {
            if (((InterstitialAdView) view).isLoaded()) {
                ((InterstitialAdView) view).show();
                isLoaded = true;
            }
        }
        return isLoaded;
    }

}
