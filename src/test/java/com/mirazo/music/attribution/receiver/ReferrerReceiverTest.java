/*
 * Sends the install referrer broadcast inside Robolectric and checks two effects of the receiver
 * the manifest registers. The referrer must be kept in the "tcclick.preferences" file under
 * "pref_referrer". An upload to /api/upload.php must carry it in its device object. Every upload
 * request the StandInServer recorded must have used https.
 */
package com.mirazo.music.attribution.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mirazo.music.Wait;
import com.mirazo.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, so the upload has a server to reach before any test sends
        // the broadcast.
        StandInServer.start();
    }

    /** The install referrer broadcast, through the manifest's receiver: the referrer is kept and uploaded over https with the device info. */
    @Test
    public void installReferrerIsStoredAndUploaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=standin"));
        // The broadcast is delivered through the main looper, so without idling it the receiver
        // would not have run before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=standin", context.getSharedPreferences("tcclick.preferences", Context.MODE_PRIVATE).getString("pref_referrer", null));

        // The result is parsed as JSON, and its device object must hold the same referrer string.
        String upload = Wait.received("/api/upload.php", "utm_source=standin");
        assertEquals("utm_source=standin", new JSONObject(upload).getJSONObject("device").getString("referrer"));
        // Every recorded request to the upload path is checked, not only the matched one, so any
        // plain http upload also fails the test.
        for (Map<String, String> request : StandInServer.received()) {
            if (request.get("path").equals("/api/upload.php")) {
                assertEquals("https", request.get("scheme"));
            }
        }
    }
}
