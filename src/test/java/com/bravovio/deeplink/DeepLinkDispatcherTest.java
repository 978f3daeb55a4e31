package com.bravovio.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mirazo.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Links that leave the app, through DeepLinkDispatcher.openLink as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkDispatcherTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** outhttp opens its http URL outside the app; runhttp opens where the stand-in's redirect points. */
    @Test
    public void outhttpAndRunhttpOpenTheHttpPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkDispatcher.openLink(activity, "outhttp://music.example/about");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://music.example/about", intent.getDataString());

        DeepLinkDispatcher.openLink(activity, "runhttp://music.example/redirect?to=" + Uri.encode("outhttp://music.example/feedback"));
        intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://music.example/feedback", intent.getDataString());
    }

    /** A webview link with no page opens nothing; an install link without its data is taken as malformed data. */
    @Test
    public void linksWithoutTheirPageOrDataDoNotCrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkDispatcher.openLink(activity, "qx://webview");
        assertNull(shadowOf(activity).getNextStartedActivity());
        DeepLinkDispatcher.openLink(activity, "qx://install");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
