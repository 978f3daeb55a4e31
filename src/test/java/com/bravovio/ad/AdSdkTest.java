package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravovio.AdConfig;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.ad.modules.ApiVastAdResult;
import com.bravovio.ad.vast.MediaFileCache;
import com.bravovio.ad.vast.RippleBackground;
import com.bravovio.ad.vast.SplashAdView;
import com.bravovio.ad.vast.VastAdView;
import com.bravovio.util.HashUtils;
import com.bravovio.util.PrefStore;
import com.bravovio.webview.QxWebView;
import com.mirazo.music.Wait;
import com.mirazo.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The ad SDK against the stand-in ad servers; a page's JavaScript is played by calling the "kankan" bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdSdkTest.ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public class AdSdkTest {

    /** The GIF decoder is native code for Android only; as it does on a device, it refuses the stand-in's PNG. */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class ShadowGifInfoHandle {
        @Implementation
        protected static long openFile(String path) throws IOException {
            throw new IOException("not a GIF: " + path);
        }
    }

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    /** Whether the stand-in's sinks received all these hosts and paths. */
    private static Callable<Boolean> receivedAll(final String... paths) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> received = new ArrayList<String>();
                for (Map<String, String> request : StandInServer.received()) {
                    received.add(request.get("host") + request.get("path"));
                }
                return received.containsAll(Arrays.asList(paths));
            }
        };
    }

    private static File cachedVideo() {
        return new File(AdConfig.baseUrl + "admedia/" + HashUtils.md5("media/vast-1.mp4"));
    }

    /** A page in a QxWebView of its own activity; its JavaScript calls go through call(). */
    private static class Page {
        final QxWebView view;
        final WebView web;
        final Object bridge;

        Page() {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            view = new QxWebView(activity);
            activity.setContentView(view);
            web = (WebView) view.getChildAt(0);
            bridge = shadowOf(web).getJavascriptInterface("kankan");
        }

        void call(String name, Object... args) throws Exception {
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    method.invoke(bridge, args);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        Callable<Boolean> answered(final String script) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return script.equals(shadowOf(web).getLastLoadedUrl());
                }
            };
        }

        /** The page's first _initAd fetches the site's config; the next one loads an ad from it. */
        void initAd(final String key) throws Exception {
            call("_initAd", 1, key, "{}");
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AdManager.getConfig(key) != null && cachedVideo().exists();
                }
            });
            call("_initAd", 2, key, "{\"orientation\":\"portrait\"}");
            Wait.until(answered("javascript: callbackInitAdResult(2, 1);"));
        }

        ViewGroup ad() {
            return (ViewGroup) view.getChildAt(view.getChildCount() - 1);
        }
    }

    /** The first refresh sends the stats report, stores the site's config and caches its video, md5 checked. */
    @Test
    public void refreshAdsStoresTheConfigAndCachesTheVideo() throws Exception {
        AdTrackingManager.refreshAds(RuntimeEnvironment.getApplication(), null);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdManager.getConfig(null) != null && cachedVideo().exists();
            }
        });
        assertEquals("1kxun", AdManager.getConfig(null).vendors.interstitial[0].vendor);
        assertEquals(AdManager.getConfig(null).toJsonString(), PrefStore.getString("sites_result_pref", null));
        assertTrue(AdManager.isTimeToShow(RuntimeEnvironment.getApplication(), null, 3));
        String report = null;
        for (Map<String, String> request : StandInServer.received()) {
            if (request.get("path").equals("/api/sites")) {
                report = request.get("body");
            }
        }
        assertTrue(report, report.contains("\"key\":\"music\",\"requests\":[],\"shows\":[],\"clicks\":[],\"used\":[]"));
        assertTrue(report, report.contains("\"package_name\":\"com.mirazo.music\""));
        // A file whose md5 differs from the listed key is deleted; this one is the stand-in's video.
        assertTrue(new String(Files.readAllBytes(cachedVideo().toPath()), "UTF-8").endsWith("mdatvast-1"));
    }

    /** _initAd and _popAd show the in-house image interstitial; a click and the close button report back to the page. */
    @Test
    public void pageShowsTheInHouseInterstitial() throws Exception {
        Page page = new Page();
        page.initAd("music");
        ViewGroup ad = page.ad();
        final ViewGroup image = (ViewGroup) ad.getChildAt(0);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) image.getChildAt(0)).getDrawable() != null;
            }
        });

        page.call("_popAd", 3);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, image.getChildAt(0).getVisibility());
        image.getChildAt(0).performClick();
        assertEquals("http://music.example/about", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        image.getChildAt(1).performClick();
        Wait.until(page.answered("javascript: callbackPopAdResult(3, '{\"status\":1,\"is_clicked\":1,\"vendor\":\"1kxun\"}');"));
        assertNull(ad.getParent());
        Wait.until(receivedAll("adserver.example/api/inhouse/interstitial_ad/show_track",
                "adserver.example/track/interstitial/impression", "adserver.example/track/interstitial/click"));
        for (Map<String, String> request : StandInServer.received()) {
            if (request.get("path").equals("/api/inhouse/interstitial_ad/show_track")) {
                assertEquals("https", request.get("scheme"));
            }
        }
    }

    /** A VAST vendor's wrapper and inline ad load through the stand-in, the cached video plays and every tracking event is reported. */
    @Test
    public void vastAdPlaysItsVideoAndReportsTracking() throws Exception {
        final List<DataSource> played = new ArrayList<DataSource>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo(6000, 0);
            }
        });
        Page page = new Page();
        page.initAd("vast");

        page.call("_popAd", 3);
        ViewGroup vast = (ViewGroup) page.ad().getChildAt(0);
        assertEquals(View.VISIBLE, vast.getVisibility());
        SurfaceView surface = (SurfaceView) vast.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(DataSource.toDataSource(cachedVideo().getPath()), played.get(0));
        Wait.until(page.answered("javascript: callbackPopAdResult(3, '{\"status\":1,\"is_clicked\":0,\"vendor\":\"advast\"}');"));
        Wait.until(receivedAll("adserver.example/api/advast/video/show", "adserver.example/api/advast/video/completed",
                "adserver.example/track/vast/impression", "adserver.example/track/vast/wrapper_impression",
                "adserver.example/track/vast/start", "adserver.example/track/vast/firstQuartile",
                "adserver.example/track/vast/midpoint", "adserver.example/track/vast/thirdQuartile",
                "adserver.example/track/vast/complete"));
    }

    /** Names each event a listener gets, in order. */
    private static AdListener recorder(final List<String> events) {
        return new AdListener() {
            @Override
            public void onAdClicked(int vendorId) {
                events.add("clicked");
            }

            @Override
            public void onAdClosed(int vendorId) {
                events.add("closed");
            }

            @Override
            public void onAdFailed(int vendorId, int errorCode) {
                events.add("failed");
            }

            @Override
            public void onAdImpression(int vendorId) {
                events.add("impression");
            }

            @Override
            public void onAdInfo(String info) {
                events.add("info");
            }

            @Override
            public void onAdReceived(int vendorId) {
                events.add("received");
            }
        };
    }

    /** A report sends each table's oldest hundred rows; the server's answer drops only those, and the rest go next time. */
    @Test
    public void statsReportDropsOnlyTheRowsItSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AdTrackingManager.refreshAds(app, "stats");
        Wait.until(() -> AdManager.getConfig("stats") != null && cachedVideo().exists());
        // What the refresh's answer does: rows a report sent are deleted.
        AdTrackingManager.buildReportPayload(app, "stats");
        AdTrackingManager.deleteUploaded("stats");
        for (int i = 0; i < 101; i++) {
            AdTrackingManager.insertRequest("stats", "1kxun", 3, "web", true);
            AdTrackingManager.insertShow("stats", "1kxun", 3, "web");
            AdTrackingManager.insertClick("stats", "1kxun", 3, "web");
            AdTrackingManager.insertUsed("stats", 3, false, "web", 1);
        }
        JSONObject sent = new JSONObject(AdTrackingManager.buildReportPayload(app, "stats"));
        AdTrackingManager.deleteUploaded("stats");
        JSONObject next = new JSONObject(AdTrackingManager.buildReportPayload(app, "stats"));
        for (String table : new String[] {"requests", "shows", "clicks", "used"}) {
            assertEquals(table, 100, sent.getJSONArray(table).length());
            assertEquals(table, 1, next.getJSONArray(table).length());
        }
    }

    /** An error report carries its message, quotes and all, as the JSON text of "data". */
    @Test
    public void errorReportCarriesItsMessage() throws Exception {
        String error = "{\"step\":5,\"error\":\"timeout\"}";
        AdTracker.reportError(RuntimeEnvironment.getApplication(), "advast", "vast-1", error, "web");
        assertEquals(error, new JSONObject(Wait.received("/api/advast/video/error_track", "vast-1")).getString("data"));
    }

    /** A site config whose vendor list holds an entry that is not an object is written back without it. */
    @Test
    public void sitesConfigWritesBackWithoutANonObjectVendor() throws Exception {
        ApiSitesResult config = new ApiSitesResult("{\"vendors\":{\"interstitial\":[0,{\"vendor\":\"1kxun\",\"weight\":100}]}}");
        JSONArray interstitial = new JSONObject(config.toJsonString()).getJSONObject("vendors").getJSONArray("interstitial");
        assertEquals(1, interstitial.length());
        assertEquals("1kxun", interstitial.getJSONObject(0).getString("vendor"));
    }

    /** A splash whose first item has already expired only fails: no ad received, no countdown. */
    @Test
    public void splashWithAnExpiredFirstItemOnlyFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAdView splash = new SplashAdView(activity, "expired", false, "web");
        final List<String> events = new ArrayList<String>();
        splash.setAdListener(recorder(events));
        Wait.until(() -> !events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("failed"), events);
        assertEquals(View.INVISIBLE, splash.getChildAt(1).getVisibility());
    }

    /** A transition ad started for a registered listener reports its events to that listener. */
    @Test
    public void transitionAdReportsToItsListener() throws Exception {
        // The default config as the app keeps it; refreshAdsStoresTheConfigAndCachesTheVideo fetches it.
        AdManager.setConfig(null, new ApiSitesResult("{\"intervals\":{},\"vendors\":{\"transition\":[{\"key\":\"music\",\"vendor\":\"1kxun\",\"weight\":100}]}}"));
        final List<String> events = new ArrayList<String>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdTransitionActivity.class)
                .putExtra("extra_listener_id", AdEventDispatcher.addListener(recorder(events)));
        Robolectric.buildActivity(AdTransitionActivity.class, intent).setup();
        Wait.until(() -> events.contains("received"));
        AdManager.setConfig(null, null);
    }

    /** Loads the stand-in's VAST ad into a view of its own and starts its video; closes it if asked, then lets 6 s pass. */
    private static List<String> playVast(boolean close) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VastAdView vast = new VastAdView(activity, 31, -1, -1);
        activity.setContentView(vast);
        final List<String> events = new ArrayList<String>();
        vast.setAdListener(recorder(events));
        vast.setAdUrl("http://adserver.example/vast/wrapper");
        vast.loadAd();
        Wait.until(() -> events.contains("received"));
        SurfaceView surface = (SurfaceView) vast.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        if (close) {
            vast.close();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Ending the ad fetches its video for next time.
        final ApiVastAdResult.MediaFile video = new ApiVastAdResult.MediaFile();
        video.url = "http://adserver.example/media/vast-1.mp4";
        Wait.until(() -> !MediaFileCache.isDownloading(video));
        return events;
    }

    /** A VAST ad closed while its video prepares, or whose video can't be opened, ends once: its prepare timeout stays quiet. */
    @Test
    public void vastAdEndsOnceWhenClosedOrFailingBeforeItPlays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, -1));
        assertEquals(Arrays.asList("received", "closed"), playVast(true));
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        assertEquals(Arrays.asList("received", "failed"), playVast(false));
    }

    /** A ripple background shows its circles and animates them while on screen. */
    @Test
    public void rippleBackgroundRipplesOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RippleBackground ripple = new RippleBackground(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(ripple);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, ripple.getChildAt(0).getVisibility());
        assertTrue(ripple.getChildAt(0).getScaleX() > 2.6f);
    }
}
