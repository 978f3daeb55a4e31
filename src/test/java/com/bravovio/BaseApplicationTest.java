/*
 * Checks, under Robolectric, the values the application writes into AdConfig when it starts. It
 * then drives a connectivity broadcast and reads the network state back from AdConfig and from the
 * query string that HttpRequest builds.
 */
package com.bravovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravovio.web.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /** The start fills AdConfig, and a connectivity change reaches AdConfig and every request's URL. */
    @Test
    public void startFillsAdConfigAndFollowsTheNetwork() {
        assertEquals("com.mirazo.music", AdConfig.packageName);
        assertEquals("1.0.0", AdConfig.appVersion);
        assertTrue(AdConfig.storagePath.endsWith("/"));

        BaseApplication.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdConfig.networkConnected);
        assertEquals("http://h/p?id=1&_network=" + AdConfig.network, HttpRequest.create("http://h/p").addQuery("id", 1).getUriStr());
    }
}
