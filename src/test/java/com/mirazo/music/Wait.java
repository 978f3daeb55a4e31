package com.mirazo.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirazo.standin.StandInServer;

import java.util.Map;
import java.util.concurrent.Callable;

/** Waits as a device does: the main looper runs while the app's worker threads and the stand-in answer. */
public class Wait {

    /** Until the condition holds, ten seconds at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The body of the request that the stand-in received on path with text in it. */
    public static String received(final String path, final String text) throws Exception {
        final String[] body = new String[1];
        until(() -> {
            for (Map<String, String> request : StandInServer.received()) {
                if (request.get("path").equals(path) && request.get("body").contains(text)) {
                    body[0] = request.get("body");
                }
            }
            return body[0] != null;
        });
        return body[0];
    }
}
