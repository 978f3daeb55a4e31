/*
 * Drives RequestDispatcher.enqueue and HttpConnectUtils.download through paged lists, cache hits,
 * refresh, a total held in a nested object, VAST XML binding and POST bodies. Each test gets a
 * fresh HttpServer whose one handler logs every request URI, and any non-empty body, into
 * received, then answers by path prefix. Results posted to a private EventBus, or added by a
 * callback, land in the events queue. next() pumps the Robolectric main looper until one arrives.
 */
package com.bravovio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravovio.ad.modules.ApiVastAdResult;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.annotation.MaxIdField;
import com.bravovio.web.annotation.PageField;
import com.bravovio.web.annotation.PagedCacheConfig;
import com.mirazo.music.Wait;
import com.mirazo.music.app.singer.model.ApiSingerSongsResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/** The request pipeline against a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    /**
     * One inline ad with two impressions and one linear creative. The creative has a skip offset,
     * a duration, a start tracking event and a MediaFile whose CDATA URL is padded with spaces.
     * The extensions carry the skip interval and the position; the vast test expects the URL
     * without the spaces.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"ad1\"><InLine>"
            + "<Impression>http://t/imp1</Impression><Impression>http://t/imp2</Impression>"
            + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://t/start</Tracking></TrackingEvents>"
            + "<MediaFiles><MediaFile width=\"640\" bitrate=\"500\" type=\"video/mp4\"><![CDATA[ http://m/v.mp4 ]]></MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives>"
            + "<Extensions><Extension><SkipInterval>5</SkipInterval><PositionX>0.5</PositionX></Extension></Extensions>"
            + "</InLine></Ad></VAST>";

    private HttpServer server;
    /**
     * Set in startServer from the port the server actually bound.
     */
    private String base;
    /** Path and query of each request, then its body for a POST. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled on the main thread by onEvent and by callbacks, and drained by next().
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    /**
     * A private bus rather than the default one, so only this test's subscriber sees what the
     * dispatcher posts.
     */
    private final EventBus bus = new EventBus();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** A paged answer whose total sits in another nested object than its list. */
    @JSONType
    @PagedCacheConfig
    public static class Nested {
        /**
         * The list sits under page and the total under meta: with this answer that is 2 items and
         * a count of 5.
         */
        public Page page;
        public Meta meta;
    }

    @JSONType
    @PagedCacheConfig
    public static class Page {
        @PageField
        public List<Object> items;
    }

    @JSONType
    @PagedCacheConfig
    public static class Meta {
        @MaxIdField
        public int total;
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String uri = exchange.getRequestURI().toString();
                received.add(uri);
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The body is read to its end so POST payloads can be logged; a GET gives an empty
                // body.
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
                // Only non-empty bodies are logged, so each GET adds exactly one entry. The songs
                // test relies on this when it reads received by index.
                if (body.size() > 0) {
                    received.add(body.toString("UTF-8"));
                }
                String answer = "";
                if (uri.startsWith("/songs")) {
                    // The first page holds two items with a status, and page=1 holds one more
                    // item, which the get-more step expects to be appended.
                    answer = uri.contains("page=1") ? "{\"data\":[{\"id\":3}]}" : "{\"status\":\"ok\",\"data\":[{\"id\":1},{\"id\":2}]}";
                } else if (uri.startsWith("/vast")) {
                    answer = VAST;
                } else if (uri.startsWith("/nested")) {
                    answer = "{\"page\":{\"items\":[{\"id\":1},{\"id\":2}]},\"meta\":{\"total\":5}}";
                } else if (uri.startsWith("/file")) {
                    // The whole file, whatever Range was asked for.
                    answer = "0123456789";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                // -1 tells HttpServer that no body follows, as for /track; a length of 0 would
                // mean a chunked body instead.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Registered once the server is up. An Object subscriber receives every event posted on
        // this bus.
        bus.register(this);
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for exchanges still open.
        server.stop(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        // ThreadMode.MAIN delivers here only when the main looper is idled, which next() does.
        events.add(event);
    }

    /** Runs the main looper, as the app's main-thread subscribers and callbacks need, until an event comes. */
    private Object next() throws InterruptedException {
        // The loop runs at most 100 rounds of 50 ms, about five seconds. The sleep lets the worker
        // thread post, and idle delivers that post on the main thread. poll returns null if
        // nothing came in time.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.poll();
    }

    private HttpRequest songs() {
        // Every songs request starts as /songs?singer_id=7, and the assertions check that prefix.
        return HttpRequest.create(base + "/songs").addQuery("singer_id", 7);
    }

    @Test
    public void pagedListIsDeliveredCachedAndRefreshed() throws Exception {
        // The service code 100 comes back as serviceCode, so each answer can be matched to its
        // request.
        RequestDispatcher.enqueue(songs(), ApiSingerSongsResult.class, bus, 100, null);
        ListResult first = (ListResult) next();
        assertEquals(100, first.serviceCode);
        assertEquals(2, first.items.size());
        assertTrue(first.hasMore);
        assertTrue(received.get(0).startsWith("/songs?singer_id=7"));

        // get-more adds page=1 to the query and appends that answer to the list held so far: 2 + 1
        // = 3 items.
        RequestDispatcher.enqueue(songs().setGetMore(true), ApiSingerSongsResult.class, bus, 101, null);
        ListResult more = (ListResult) next();
        assertEquals(101, more.serviceCode);
        assertEquals(3, more.items.size());
        assertTrue(received.get(1).startsWith("/songs?singer_id=7&page=1"));

        // The same request again is answered from the cache, with no call to the server.
        RequestDispatcher.enqueue(songs(), ApiSingerSongsResult.class, bus, 100, null);
        // The cached list is the merged one, with 3 items, and received still holds only the two
        // earlier requests.
        assertEquals(3, ((ListResult) next()).items.size());
        assertEquals(2, received.size());

        // refresh bypasses the cache and starts over: the query has no page, and the list is back
        // to the first page's 2 items.
        RequestDispatcher.enqueue(songs().setRefresh(true), ApiSingerSongsResult.class, bus, 100, null);
        assertEquals(2, ((ListResult) next()).items.size());
        assertFalse(received.get(2).contains("page"));
    }

    @Test
    public void totalIsReadFromTheObjectThatHoldsIt() throws Exception {
        RequestDispatcher.enqueue(HttpRequest.create(base + "/nested"), Nested.class, bus, 102, null);
        ListResult result = (ListResult) next();
        assertEquals(2, result.items.size());
        // count comes from meta.total (5), while items come from page.items (2); with 2 of 5
        // delivered, hasMore is expected.
        assertEquals(5, result.count);
        assertTrue(result.hasMore);
    }

    /** A resumed download answered in full, and a download over an old file, each keep only the answer. */
    @Test
    public void downloadKeepsOnlyTheAnswer() throws Exception {
        File dest = new File(folder.getRoot(), "song");
        File tmp = new File(folder.getRoot(), "song_tmp");
        // The temp file holds a partial "01234" as if an earlier download had stopped. The server
        // ignores Range and sends all ten bytes, so those bytes must not end up in front of the
        // answer.
        Files.write(tmp.toPath(), "01234".getBytes("UTF-8"));
        assertTrue(HttpConnectUtils.download(HttpRequest.create(base + "/file"), dest, tmp));
        assertEquals("0123456789", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
        // With no temp file, dest already exists from the step above; it must hold the new answer
        // alone, not the answer appended to old content.
        assertTrue(HttpConnectUtils.download(HttpRequest.create(base + "/file"), dest, null));
        assertEquals("0123456789", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
    }

    /** Two posts of the same URL with different bodies are both sent, as UTF-8 JSON. */
    @Test
    public void postsWithDifferentBodiesAreNotMerged() throws Exception {
        // Neither a result class nor a callback is given. The cast picks the HttpCallback
        // overload, and the server logs each body as UTF-8 text.
        RequestDispatcher.enqueue(HttpRequest.post(base + "/track").setBody(PayloadEncoder.encode("{\"n\":1}")), null, (HttpCallback) null);
        RequestDispatcher.enqueue(HttpRequest.post(base + "/track").setBody(PayloadEncoder.encode("{\"n\":2}")), null, (HttpCallback) null);
        // Both bodies must reach the server; had the second post been dropped as a duplicate of
        // the first, only one would appear.
        Wait.until(() -> received.contains("{\"n\":1}") && received.contains("{\"n\":2}"));
    }

    @Test
    public void vastDocumentIsBoundToItsModel() throws Exception {
        // A callback takes the place of the bus here, and response.data is the bound model added
        // to events.
        RequestDispatcher.enqueue(HttpRequest.create(base + "/vast"), ApiVastAdResult.class, new HttpCallback() {
            @Override
            public void onResponse(HttpResult response) {
                events.add(response.data);
            }
        }, 0, null);
        ApiVastAdResult ad = (ApiVastAdResult) next();
        assertEquals("ad1", ad.adId);
        assertEquals(2, ad.impressions.length);
        assertEquals("http://t/imp2", ad.impressions[1]);
        // skipInterval and positionX come from the Extension elements, while skipOffset comes from
        // the Linear element's attribute.
        assertEquals(5, ad.skipInterval);
        assertEquals(0.5f, ad.positionX, 0);
        // The document has no Wrapper element.
        assertNull(ad.wrapper);
        ApiVastAdResult.Creative creative = ad.creatives[0];
        assertEquals("00:00:05", creative.skipOffset);
        assertEquals("00:00:15", creative.duration);
        assertEquals("start", creative.trackingEvents[0].event);
        assertEquals("http://t/start", creative.trackingEvents[0].url);
        assertEquals(640, creative.mediaFiles[0].width);
        // The MediaFile has no height attribute, so the field keeps 0.
        assertEquals(0, creative.mediaFiles[0].height);
        assertEquals("http://m/v.mp4", creative.mediaFiles[0].url);
        // There are no ClickTracking elements, yet the array must exist: reading length on null
        // would throw.
        assertFalse(creative.clickTracking.length > 0);
    }
}
