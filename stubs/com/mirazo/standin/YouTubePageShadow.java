/*
 * Stand-in for the YouTube player page (src/main/res/raw/player.html) under Robolectric, whose
 * WebView runs no JavaScript: a shadow of WebView that answers the page's functions, which
 * YouTubePlayer calls as javascript: URLs (loadVideo, start, pause, pauseVideo, seekTo, release),
 * through the YouTubePlayerBridge that the app registered, as the page does on the IFrame API:
 * loaded once the page is loaded; for a video unstarted, buffering, then playing with its duration
 * and, each second of the main looper's clock, its position, until it ends; paused; released.
 * A video's length is the one its watch page on the stand-in server gives (0, a live stream, never
 * ends); a video the server doesn't know gets error 100, not found. WebViews without that bridge
 * behave as Robolectric's. Registered in src/test/resources/robolectric.properties.
 */
package com.mirazo.standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class YouTubePageShadow extends ShadowWebView {
    private static final String BRIDGE = "YouTubePlayerBridge";
    private static final Pattern DURATION = Pattern.compile("itemprop=\"duration\" content=\"PT(\\d+)M(\\d+)S\"");
    /** YT.PlayerState */
    private static final int UNSTARTED = -1, ENDED = 0, PLAYING = 1, PAUSED = 2, BUFFERING = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object bridge;
    private boolean loaded;
    private int state = UNSTARTED;
    private int duration = -1;
    private int position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position++;
            report();
            if (duration > 0 && position >= duration) {
                setState(ENDED);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        if (BRIDGE.equals(name)) {
            bridge = object;
        }
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        if (bridge != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // the IFrame API has made its player: onReady
                    loaded = true;
                    call("onYouTubePlayerLoaded");
                }
            });
        }
    }

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (bridge == null || !loaded || wasDestroyCalled() || !url.startsWith("javascript:")) {
            return;
        }
        String function = url.substring("javascript:".length(), url.indexOf('('));
        String argument = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')).replace("'", "");
        if (function.equals("loadVideo")) {
            position = 0;
            setState(UNSTARTED);
            duration = lengthOf(argument);
            if (duration < 0) {
                call("onPlayError", 100);
            } else {
                setState(BUFFERING);
                play();
            }
        } else if (function.equals("start") && duration >= 0 && state != PLAYING) {
            if (state == ENDED) {
                position = 0;
            }
            play();
        } else if ((function.equals("pause") || function.equals("pauseVideo")) && (state == PLAYING || state == BUFFERING)) {
            setState(PAUSED);
        } else if (function.equals("seekTo") && duration >= 0) {
            position = duration > 0 ? Math.min(Integer.parseInt(argument), duration) : Integer.parseInt(argument);
            call("onPlayerCurPositionUpdate", position);
        } else if (function.equals("release")) {
            loaded = false;
            handler.removeCallbacks(tick);
            call("onYouTubePlayerReleased");
        }
    }

    private void play() {
        setState(PLAYING);
        report();
        handler.postDelayed(tick, 1000);
    }

    private void setState(int state) {
        handler.removeCallbacks(tick);
        this.state = state;
        call("onPlayerStateUpdate", state);
    }

    private void report() {
        call("onPlayerDurationUpdate", Math.max(duration, 0));
        call("onPlayerCurPositionUpdate", position);
        call("onPlayerCurFractionUpdate", 1f);
    }

    /** Calls the bridge's method of that name, as the page's script does. */
    private void call(String name, Object... args) {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    /** Seconds, from the video's watch page; -1 for a video that isn't there. */
    private static int lengthOf(String videoId) {
        try {
            InputStream in = new URL("http://m.youtube.com/watch?v=" + URLEncoder.encode(videoId, "UTF-8")).openStream();
            String page;
            try {
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } finally {
                in.close();
            }
            Matcher matcher = DURATION.matcher(page);
            return matcher.find() ? Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2)) : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
