package com.mirazo.music.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bravovio.AdConfig;
import com.bravovio.deeplink.DeepLinkDispatcher;
import com.bravovio.webview.QxWebView;
import com.mirazo.music.R;
import com.mirazo.music.Wait;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    /** What the WebView's engine, which Robolectric lacks, does with the URL it was asked for: fetch, add to history, report. */
    private static void load(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, page.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /**
     * A web link opens the page from the stand-in in WebFragment; a file input gets the chosen file;
     * back goes back in its history, then closes it, sending the request log the page asked for.
     */
    @Test
    public void webLinkOpensThePageAndBackGoesBackInItsHistory() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeepLinkDispatcher.openLink(activity, "http://music.example/about");
        shadowOf(Looper.getMainLooper()).idle();
        WebFragment fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentByTag(WebFragment.TAG);
        WebView web = (WebView) ((QxWebView) fragment.getView().findViewById(R.id.web_view)).getChildAt(0);
        Toolbar toolbar = fragment.getView().findViewById(R.id.toolbar);
        Object bridge = shadowOf(web).getJavascriptInterface("kankan");
        Method addLog = bridge.getClass().getMethod("_addWebviewRequestLog");
        addLog.setAccessible(true);
        addLog.invoke(bridge);
        load(web);
        assertEquals("About", toolbar.getTitle());

        // The user's token goes to a page of a trusted host only.
        AdConfig.accessToken = "user-token";
        Method property = bridge.getClass().getMethod("_getWebviewProperty", String.class);
        property.setAccessible(true);
        assertEquals("", property.invoke(bridge, "token"));
        QxWebView.setQxDomain(new String[] {"music.example"});
        assertEquals("user-token", property.invoke(bridge, "token"));
        QxWebView.setQxDomain(null);
        AdConfig.accessToken = null;

        // The page's link to the feedback page stays in the web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://music.example/feedback"));
        web.loadUrl("http://music.example/feedback");
        load(web);
        assertEquals("Feedback", toolbar.getTitle());

        // A file input: the chooser's answer reaches the page through MainActivity and WebFragment.
        final Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/a.txt")));
        assertEquals(Arrays.asList(Uri.parse("content://files/a.txt")), Arrays.asList(chosen[0]));

        // Pages at a root path and blank pages are logged too.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://music.example/");
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");

        activity.onBackPressed();
        assertEquals("http://music.example/about", web.getOriginalUrl());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(WebFragment.TAG));
        String log = Wait.received("/api/webview/request_log", "feedback");
        assertTrue(log, log.contains("onPageFinished"));
        JSONArray records = new JSONArray(new JSONObject(log).getString("webview_record"));
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < records.length(); i++) {
            urls.add(records.getJSONObject(i).getString("url"));
        }
        assertTrue(urls.toString(), urls.containsAll(Arrays.asList("http://music.example/", "about:blank")));
    }
}
