/*
 * Stand-in for the outside servers the app calls (music catalogue and config, tracking sinks,
 * YouTube watch pages and search, web pages, image hosts, ad servers with their media): answers
 * every name in stubs/hosts on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), computing each
 * answer from catalogue.json and the request.
 */
package com.mirazo.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One instance serves both the http and the https server. handle takes the request apart and asks
 * answer for a value keyed by host plus path, then sends it by its type: byte arrays as PNG (or
 * MP4 for a .mp4 path), strings as HTML (or XML under /vast/), any other object as JSON, and null
 * as a bodiless 404. Requests that isSink selects are also recorded into the shared received()
 * list before the reply goes out.
 */
public class StandInServer implements HttpHandler {

    /** Items per page of every paged list; the app sends only the page (0 first, then 1, 2, ...). */
    private static final int PAGE_SIZE = 2;
    /**
     * Prefix of every image link that imageUrl builds. The request side is read back by the
     * "/images/" branch of answer.
     */
    private static final String IMAGES = "http://media.app.example/images/";
    /**
     * Scheme of the in-app routes put in homepage click_url values.
     */
    private static final String APP = "truecolor-music://";
    private static final String AD_SERVER = "http://adserver.example";
    /**
     * Opens both the PKCS12 key store and the private key inside it.
     */
    private static final String PASSWORD = "standin";
    /**
     * Robolectric loads this class once per sandbox, while the ports are one per JVM: the started
     * flag and the received list are kept in the JVM's system properties.
     */
    private static final String STARTED = "standin.started";
    private static final String RECEIVED = "standin.received";

    /**
     * The parsed catalogue, shared by every request thread. The code shown only reads it: ad
     * clones a section before adding links, and result, page and object always build new objects.
     */
    private final JSONObject data;

    private StandInServer() throws IOException {
        // The catalogue is read from the class's own package as UTF-8. A missing resource fails
        // here, which start reports as an IllegalStateException.
        data = JSON.parseObject(new String(read(StandInServer.class.getResourceAsStream("catalogue.json")), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-ins answer on 127.0.0.1:80 and 127.0.0.1:443");
    }

    /**
     * Starts the servers once per JVM; later calls, from any class loader, do nothing. The key
     * store comes from -Dstandin.keyStore (made by app/standin-cert.sh).
     */
    public static void start() {
        // The system Properties object is the one lock and store that every class loader in the
        // JVM sees. Only one caller can therefore bind the ports. STARTED is put only after both
        // servers have started, so a failed start throws and leaves a later call free to try
        // again.
        synchronized (System.getProperties()) {
            if (System.getProperties().containsKey(STARTED)) {
                return;
            }
            // The list exists before any server runs, so handle can always add to it. A
            // CopyOnWriteArrayList lets handler threads add while a test iterates.
            System.getProperties().put(RECEIVED, new CopyOnWriteArrayList<Map<String, String>>());
            try {
                StandInServer handler = new StandInServer();
                InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
                // Backlog 0 leaves the queue length to the system default. Both servers listen on
                // loopback only.
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                // The context "/" matches every path, so this one handler gets every request on
                // both ports.
                for (HttpServer server : new HttpServer[] {http, https}) {
                    server.createContext("/", handler);
                    server.start();
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server", e);
            }
            System.getProperties().put(STARTED, "true");
        }
    }

    /** What the tracking endpoints and the version check received, oldest first: host, scheme, path, query and body of each. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received() {
        // This is null until start() has run in this JVM.
        return (List<Map<String, String>>) System.getProperties().get(RECEIVED);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Without the property, the key store path is relative to the working directory.
        FileInputStream in = new FileInputStream(System.getProperty("standin.keyStore", "app/target/standin/server.p12"));
        try {
            keyStore.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given. Null trust managers and random take the defaults, which is
        // enough for a server that asks no client certificate.
        context.init(keys.getKeyManagers(), null, null);
        // Sets up the TLS classes now, with the JVM's own providers: in a test, Robolectric puts
        // Conscrypt first, whose EC parameters the JDK's TLS can't read.
        context.createSSLEngine();
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The port is stripped from the Host header, so "songs.example:443" and "songs.example"
        // pick the same endpoint. A request without a Host header gives the host "null", which
        // matches no host-keyed case.
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // The body is read before any branching, even for GET, so sinks can record it and the ad
        // endpoints can parse it.
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> query = parse(rawQuery);
        // /redirect is answered on any host, before answer runs, and is never recorded. The -1
        // length sends the 302 with no body.
        if (path.equals("/redirect")) {
            // runhttp links: a redirect to "to", read by the app without following it
            exchange.getResponseHeaders().set("Location", query.get("to"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        // The answer is computed before recording. A sink with its own answer (ad sites, version
        // check) keeps it, and every other sink falls back to {"status":"success"}.
        Object answer = answer(host, path, query, body);
        if (isSink(host, path)) {
            Map<String, String> record = new LinkedHashMap<String, String>();
            record.put("host", host);
            record.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
            record.put("path", path);
            record.put("query", rawQuery);
            record.put("body", body);
            received().add(record);
            answer = answer != null ? answer : object("status", "success");
        }
        byte[] bytes;
        // Byte answers come only from the image and video branches, so the path alone decides
        // between MP4 and PNG.
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "image/png");
        } else if (answer instanceof String) {
            bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
            // Only the VAST endpoints are under /vast/. Banner, watch and catalogue pages get
            // HTML.
            exchange.getResponseHeaders().set("Content-Type", path.startsWith("/vast/") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8");
        } else {
            bytes = answer == null ? null : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        // A null answer, from an unknown endpoint or a missing id, becomes a 404 with no body.
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    /** One line per endpoint; null means not found. */
    private Object answer(String host, String path, Map<String, String> query, String body) throws IOException {
        // The key is host plus path, without the query. The same path on another host falls
        // through to the checks after the switch.
        switch (host + path) {
            case "music.example/api/homepage/index":
                return result(homepage());
            case "songs.example/api/singer/index":
                return result(singerIndex());
            case "songs.example/api/singer/info":
                return result(info("singer", find("singers", id(query, "id"))));
            case "songs.example/api/singer/songs":
                return page(query, songsOf("singer", find("singers", id(query, "singer_id"))));
            case "songs.example/api/singer/albums":
                return page(query, singerAlbums(id(query, "singer_id")));
            case "songs.example/api/song/info":
                return result(song(findSong(id(query, "id"))));
            case "music.service.example/api/album/info":
                return result(info("album", find("albums", id(query, "id"))));
            case "music.service.example/api/album/songs":
                return page(query, songsOf("album", find("albums", id(query, "id"))));
            case "media.app.example/api/playlist/info":
                return result(info("playlist", find("playlists", id(query, "id"))));
            case "media.app.example/api/playlist/songs":
                return page(query, songsOf("playlist", find("playlists", id(query, "list_id"))));
            case "media.app.example/api/playlist/radios":
                return page(query, radios());
            case "catalog.example/api/genre/index":
                return result(new JSONArray(new ArrayList<Object>(genres())));
            case "catalog.example/api/genre/list":
                return page(query, genrePlaylists(id(query, "genre_id")));
            case "config.example/api/configurations/music_android_configuration.json":
                // The configuration is sent bare, with no status/data wrapper, unlike the API
                // endpoints.
                return data.getJSONObject("configuration");
            case "config.example/api/configurations/music_android_version.json":
                // This endpoint is also a sink, so each version check lands in received().
                return object("versioninfo", data.getJSONObject("version"));
            case "m.youtube.com/watch":
                return watchPage(query.get("v"));
            // The ad servers: JSON bodies in, the "ads" section's plain ads out.
            case "ads.example/api/sites":
                // The request body is parsed as JSON and its "key" picks an entry of ads.sites. An
                // unknown key gives null, which the sink fallback in handle turns into
                // {"status":"success"}.
                return ads().getJSONObject("sites").getJSONObject(JSON.parseObject(body).getString("key"));
            case "ads.example/api/app/video/files":
                JSONObject file = object("url", videoUrl());
                // The key is the MD5 of the exact bytes this server sends for the video URL, so a
                // downloader can compare the two.
                file.put("key", md5(video()));
                return object("files", list(file));
            case "ads.example/api/nativeAds":
                return object("data", ad("native", "icon_url"));
            case "adserver.example/api/inhouse/interstitial_ad2/request":
                return success(ad("interstitial", "image_url"));
            case "adserver.example/api/inhouse/banner/request":
                return success(object("url", AD_SERVER + "/banner.html"));
            case "adserver.example/api/splashes":
                JSONObject splash = ad("splash", "image_url");
                // The site key "expired" gets an item whose time is already up.
                boolean expired = "expired".equals(JSON.parseObject(body).getString("key"));
                splash.put("expire_time", System.currentTimeMillis() / 1000 + (expired ? -3600 : 24 * 3600));
                return success(object("items", list(splash)));
            case "adserver.example/banner.html":
                return "<html><body><a href=\"tcad://clicked/" + ads().getJSONObject("banner").get("link") + "\"><img src=\""
                        + imageUrl("ad", 1) + "\"></a><script>location.href = 'tcad://ready-to-show';</script></body></html>";
            case "adserver.example/vast/wrapper":
                // The wrapper sends the player on to /vast/inline. Its impression falls under
                // /track/, so it is recorded like the inline ad's events.
                return "<VAST version=\"3.0\"><Ad id=\"wrapper\"><Wrapper><Impression>" + AD_SERVER + "/track/vast/wrapper_impression"
                        + "</Impression><VASTAdTagURI>" + AD_SERVER + "/vast/inline</VASTAdTagURI></Wrapper></Ad></VAST>";
            case "adserver.example/vast/inline":
                return vast();
            case "songs.example/api/search/autocomplete":
                return result(suggestions(query.get("keyword")));
            case "songs.example/api/search/recommend":
                return result(recommendations());
            case "songs.example/api/search/songs":
            // Both hosts share one song search.
            case "music.service.example/api/search/songs":
                return page(query, matchingSongs(query.get("keyword")));
            case "songs.example/api/search/albums":
                return page(query, matching("album", query.get("keyword")));
            case "songs.example/api/search/singers":
                return page(query, matching("singer", query.get("keyword")));
            case "www.googleapis.com/youtube/v3/search":
                return youtubeSearch(query.get("q"), query.get("pageToken"));
        }
        // A path such as "/images/album/3.png" splits into "", "images", "album", "3.png", which
        // gives kind "album" and id 3. An unknown kind gets a 404 from image.
        if (path.startsWith("/images/")) {
            return image(path.split("/")[2], Integer.parseInt(path.split("/")[3].replace(".png", "")));
        }
        if ((host + path).equals(videoUrl().substring(7))) {
            return video();
        }
        // The last fallback is a plain HTML page from catalogue.json "pages", keyed by host plus
        // path. Its title, text and link are inserted as they are.
        JSONObject page = data.getJSONObject("pages").getJSONObject(host + path);
        if (page != null) {
            return "<html><head><title>" + page.get("title") + "</title></head><body><h1>" + page.get("title") + "</h1><p>"
                    + page.get("text") + "</p><a href=\"" + page.get("link") + "\">" + page.get("link") + "</a></body></html>";
        }
        return null;
    }

    private JSONObject ads() {
        return data.getJSONObject("ads");
    }

    /** An in-house ad of the "ads" section, with its image and its tracking links on this server. */
    private JSONObject ad(String kind, String imageKey) {
        // The clone keeps these puts off the catalogue's own "ads" section. Every request
        // therefore starts from the same ad.
        JSONObject ad = (JSONObject) ads().getJSONObject(kind).clone();
        ad.put(imageKey, imageUrl("ad", ad.getIntValue("id")));
        // Click and impression links fall under /track/<kind>/, which isSink records.
        ad.put("click_url", AD_SERVER + "/track/" + kind + "/click");
        ad.put("impression_url", AD_SERVER + "/track/" + kind + "/impression");
        return ad;
    }

    /** The VAST ad of the "ads" section: its video on this server, every tracking event sent to /track/vast/. */
    private String vast() {
        JSONObject ad = ads().getJSONObject("vast");
        String track = AD_SERVER + "/track/vast/";
        StringBuilder events = new StringBuilder();
        // Each of these eight events gets its own URL, /track/vast/<event>, so received() shows
        // which events the player reported.
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "skip"}) {
            events.append("<Tracking event=\"").append(event).append("\">").append(track).append(event).append("</Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"" + ad.get("id") + "\"><InLine><Impression>" + track + "impression</Impression><Error>"
                + track + "error</Error><Creatives><Creative><Linear skipoffset=\"" + ad.get("skip_offset") + "\"><Duration>"
                + ad.get("duration") + "</Duration><TrackingEvents>" + events + "</TrackingEvents><VideoClicks><ClickThrough>"
                + ad.get("click_through") + "</ClickThrough><ClickTracking>" + track + "click</ClickTracking></VideoClicks><MediaFiles>"
                + "<MediaFile width=\"320\" height=\"180\" bitrate=\"700\" type=\"video/mp4\">" + videoUrl()
                + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * This adds "status" to the given object itself and returns that same object.
     */
    private static JSONObject success(JSONObject answer) {
        answer.put("status", "success");
        return answer;
    }

    private static JSONArray list(Object item) {
        JSONArray list = new JSONArray();
        list.add(item);
        return list;
    }

    private String videoUrl() {
        // The video's path depends on the VAST ad's id. If that id changes, both the served URL
        // and the bytes change.
        return AD_SERVER + "/media/" + ads().getJSONObject("vast").get("id") + ".mp4";
    }

    /** The VAST ad's video: an MP4 file type box and a data box holding the ad's id. */
    private byte[] video() throws IOException {
        // The payload is the ad's id as UTF-8. A 5-byte id, for example, makes a 13-byte mdat box
        // and a 37-byte file.
        byte[] payload = ads().getJSONObject("vast").getString("id").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The box size counts its own 4-byte size and 4-byte type, then "isom", a 4-byte version
        // and the 8-byte "isommp41": 4+4+4+4+8 = 24.
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        // The data box's size is its 8-byte header plus the payload.
        out.writeInt(8 + payload.length);
        out.writeBytes("mdat");
        out.write(payload);
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // %02x on a Byte formats it unsigned, so each byte gives exactly two lowercase hex
                // digits and the digest makes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tracking and reporting endpoints and the version check, whose requests are kept for received(). */
    private static boolean isSink(String host, String path) {
        // The listed endpoints are matched on the exact host plus path. A query string does not
        // change the result.
        switch (host + path) {
            case "service.example/api/collect/clear":
            case "service.example/api/collect/push":
            case "service.example/api/track/index":
            case "tracker.example/api/song/playTrack":
            case "analytics.example/api/upload.php":
            case "thirdparty.appsite.example/api/track/submit_click":
            case "ads.example/api/nativeAds/click_track":
            case "adserver.example/api/inhouse/interstitial_ad/show_track":
            case "adserver.example/api/splashes/show_track":
            case "adserver.example/api/splashes/click_track":
            case "ads.example/api/sites":
            case "tracker.example/api/webview/request_log":
            case "config.example/api/configurations/music_android_version.json":
                return true;
        }
        // Every /track/ path on the ad server counts: the ad click and impression links and all
        // the VAST events.
        if (host.equals("adserver.example") && path.startsWith("/track/")) {
            return true;
        }
        // AdTracker's video reports: /api/<vendor>/video/<event>
        return host.equals("adserver.example") && path.matches("/api/[^/]+/video/[^/]+");
    }

    // Answers in the app's model shapes (RequestResult with "status" and "data").

    /** Null (not found) when there is no value. */
    private static JSONObject result(Object value) {
        // Returning null here makes handle send a 404, so a missing catalogue id surfaces as "not
        // found".
        if (value == null) {
            return null;
        }
        JSONObject result = object("status", "success");
        result.put("data", value);
        return result;
    }

    /** Page number "page" (the models' PagedCacheConfig pageKey); a page past the end is empty, which ends paging. */
    private static JSONObject page(Map<String, String> query, List<JSONObject> items) {
        if (items == null) {
            return null;
        }
        // A missing "page" reads as -1 and is clamped to 0. With 5 items, page 1 gives items 2 and
        // 3, page 2 gives item 4, and page 3 starts at min(6, 5) = 5 and is empty.
        int from = Math.min(Math.max(id(query, "page"), 0) * PAGE_SIZE, items.size());
        // The sublist is copied into a new list before it goes into the JSON answer.
        return result(new JSONArray(new ArrayList<Object>(items.subList(from, Math.min(from + PAGE_SIZE, items.size())))));
    }

    private JSONArray homepage() {
        JSONArray pages = new JSONArray();
        // Each entry of "items" is either an object, a button taken whole from the data, or a
        // "kind:id" string that names a catalogue item.
        for (JSONObject page : all("homepage")) {
            JSONObject out = object("id", page.get("id"));
            out.put("type", page.get("type"));
            out.put("name", page.get("name"));
            out.put("click_url", page.get("click_url"));
            JSONArray items = new JSONArray();
            for (Object ref : page.getJSONArray("items")) {
                if (ref instanceof JSONObject) {
                    // a button: its title and route come from the data
                    JSONObject item = object("id", items.size() + 1);
                    item.putAll((JSONObject) ref);
                    item.put("image", imageUrl("button", items.size() + 1));
                    items.add(item);
                } else {
                    // For example, "album:3" becomes find("albums", 3) and is rendered by homeItem
                    // with kind "album".
                    String[] kindId = ((String) ref).split(":");
                    items.add(homeItem(kindId[0], find(kindId[0] + "s", Integer.parseInt(kindId[1]))));
                }
            }
            out.put("items", items);
            pages.add(out);
        }
        return pages;
    }

    /** A banner or section item pointing at one catalogue object through the app's routes. */
    private JSONObject homeItem(String kind, JSONObject item) {
        int id = item.getIntValue("id");
        String name = item.getString("name");
        JSONObject out = object("id", id);
        out.put("title", name);
        out.put("image", imageUrl(kind, id));
        if (kind.equals("album")) {
            // The album's subtitle is its singer's name, looked up through the album's singer_id.
            out.put("s_title", find("singers", find("albums", id).getIntValue("singer_id")).getString("name"));
            out.put("click_url", APP + "album_detail?album_id=" + id);
        } else if (kind.equals("playlist")) {
            // Playlists and singers show their song count, which songsOf computes by scanning
            // every song.
            out.put("s_title", songsOf(kind, item).size() + " songs");
            out.put("click_url", APP + "playlist_detail?list_id=" + id + "&name=" + encode(name));
        } else if (kind.equals("singer")) {
            out.put("s_title", songsOf(kind, item).size() + " songs");
            out.put("click_url", APP + "singer_detail?singer_id=" + id);
        } else if (kind.equals("genre")) {
            // Genres get a route with the genre id and its URL-encoded name, but no subtitle.
            out.put("click_url", APP + "classification_list?classification_list_genre_id=" + id
                    + "&classification_list_name=" + encode(name));
        } else {
            // Any kind not handled above is treated as a song: its subtitle is the singer and it
            // routes to play.
            JSONObject song = song(item);
            out.put("s_title", song.getString("singer_name"));
            out.put("click_url", APP + "play?song_id=" + id);
        }
        return out;
    }

    /** Singers grouped by their sort letter, letters in order. */
    private JSONArray singerIndex() {
        // The TreeMap orders the groups by the f_index strings. Singers inside a group keep their
        // catalogue order.
        Map<String, JSONArray> groups = new TreeMap<String, JSONArray>();
        for (JSONObject singer : all("singers")) {
            if (!groups.containsKey(singer.getString("f_index"))) {
                groups.put(singer.getString("f_index"), new JSONArray());
            }
            JSONObject out = object("id", singer.get("id"));
            out.put("name", singer.get("name"));
            out.put("image", imageUrl("singer", singer.getIntValue("id")));
            groups.get(singer.getString("f_index")).add(out);
        }
        JSONArray pages = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            JSONObject page = object("f_index", group.getKey());
            page.put("singers", group.getValue());
            pages.add(page);
        }
        return pages;
    }

    /** The {id, name, image, songs_count} shape of singer, album and playlist info. */
    private JSONObject info(String kind, JSONObject item) {
        if (item == null) {
            return null;
        }
        JSONObject out = object("id", item.get("id"));
        out.put("name", item.get("name"));
        out.put("image", imageUrl(kind, item.getIntValue("id")));
        // songs_count comes from songsOf, so it always agrees with the length of the matching
        // songs list.
        out.put("songs_count", songsOf(kind, item).size());
        return out;
    }

    private List<JSONObject> singerAlbums(int singerId) {
        JSONObject singer = find("singers", singerId);
        if (singer == null) {
            // An unknown singer gives null and so a 404. A known singer with no albums gives an
            // empty page.
            return null;
        }
        List<JSONObject> albums = new ArrayList<JSONObject>();
        for (JSONObject album : all("albums")) {
            if (album.getIntValue("singer_id") == singerId) {
                JSONObject out = info("album", album);
                out.put("singer_id", singerId);
                out.put("singer_name", singer.get("name"));
                albums.add(out);
            }
        }
        return albums;
    }

    private List<JSONObject> genres() {
        List<JSONObject> genres = new ArrayList<JSONObject>();
        for (JSONObject genre : all("genres")) {
            JSONObject out = object("id", genre.get("id"));
            out.put("name", genre.get("name"));
            out.put("type", genre.get("type"));
            out.put("image", imageUrl("genre", genre.getIntValue("id")));
            genres.add(out);
        }
        return genres;
    }

    private List<JSONObject> genrePlaylists(int genreId) {
        if (find("genres", genreId) == null) {
            // An unknown genre gives a 404, while a known genre with no playlists gives an empty
            // page.
            return null;
        }
        List<JSONObject> playlists = new ArrayList<JSONObject>();
        for (JSONObject playlist : all("playlists")) {
            // Membership is tested against the playlist's genre_ids array, so every playlist needs
            // that array.
            if (playlist.getJSONArray("genre_ids").contains(genreId)) {
                playlists.add(info("playlist", playlist));
            }
        }
        return playlists;
    }

    private List<JSONObject> radios() {
        List<JSONObject> radios = new ArrayList<JSONObject>();
        for (JSONObject radio : all("radios")) {
            // Radios have no album, so song() gives them type 2, empty album and singer fields,
            // and a radio image.
            radios.add(song(radio));
        }
        return radios;
    }

    /** The songs of a singer (through its albums), an album or a playlist, in ApiSongItem shape. */
    private List<JSONObject> songsOf(String kind, JSONObject owner) {
        if (owner == null) {
            return null;
        }
        List<JSONObject> songs = new ArrayList<JSONObject>();
        int id = owner.getIntValue("id");
        for (JSONObject song : all("songs")) {
            JSONObject album = find("albums", song.getIntValue("album_id"));
            // A singer owns the songs of its albums, an album owns the songs whose album_id
            // matches it, and a playlist owns those in its song_ids. The album is read without a
            // null check, so every song needs an existing album.
            if (kind.equals("singer") ? album.getIntValue("singer_id") == id
                    : kind.equals("album") ? album.getIntValue("id") == id
                    : owner.getJSONArray("song_ids").contains(song.getIntValue("id"))) {
                songs.add(song(song));
            }
        }
        return songs;
    }

    private JSONObject findSong(int id) {
        JSONObject song = find("songs", id);
        // Songs are searched first, so if a song and a radio share an id, the song is returned.
        return song != null ? song : find("radios", id);
    }

    /** A song or radio in ApiSongItem shape, with its album's and singer's names. */
    private JSONObject song(JSONObject song) {
        if (song == null) {
            return null;
        }
        int id = song.getIntValue("id");
        JSONObject album = find("albums", song.getIntValue("album_id"));
        JSONObject singer = album == null ? null : find("singers", album.getIntValue("singer_id"));
        JSONObject out = object("id", id);
        out.put("name", song.get("name"));
        // Type 1 marks a song with an album and type 2 one without. The image follows the same
        // split: the album's picture or one per radio id.
        out.put("type", album == null ? 2 : 1);
        out.put("singer_id", singer == null ? 0 : singer.get("id"));
        out.put("singer_name", singer == null ? "" : singer.get("name"));
        out.put("album_id", album == null ? 0 : album.get("id"));
        out.put("album_name", album == null ? "" : album.get("name"));
        out.put("image", album == null ? imageUrl("radio", id) : imageUrl("album", album.getIntValue("id")));
        out.put("duration", song.getIntValue("duration"));
        out.put("youtube_id", song.get("youtube_id"));
        return out;
    }

    // Search: a name matches a keyword that it contains, case aside.

    private static boolean matches(JSONObject item, String key, String keyword) {
        // A null keyword matches nothing. The name is lowercased too, so "Rock" matches "rock" and
        // "ROCK".
        return keyword != null && item.getString(key).toLowerCase().contains(keyword.toLowerCase());
    }

    /** The names of songs, albums and singers that match, each once. */
    private JSONArray suggestions(String keyword) {
        JSONArray names = new JSONArray();
        for (String kind : new String[] {"songs", "albums", "singers"}) {
            for (JSONObject item : all(kind)) {
                // Names are checked across songs, then albums, then singers. A name already added
                // from an earlier kind is not repeated.
                if (matches(item, "name", keyword) && !names.contains(item.getString("name"))) {
                    names.add(item.getString("name"));
                }
            }
        }
        return names;
    }

    /** The singers' names, as the recommended searches. */
    private JSONArray recommendations() {
        JSONArray names = new JSONArray();
        for (JSONObject singer : all("singers")) {
            names.add(singer.getString("name"));
        }
        return names;
    }

    /** The songs whose name or singer matches, in ApiSongItem shape. */
    private List<JSONObject> matchingSongs(String keyword) {
        List<JSONObject> songs = new ArrayList<JSONObject>();
        for (JSONObject song : all("songs")) {
            JSONObject out = song(song);
            // The match runs on the song() output, so a singer's name finds all of that singer's
            // songs. Radios are not searched.
            if (matches(out, "name", keyword) || matches(out, "singer_name", keyword)) {
                songs.add(out);
            }
        }
        return songs;
    }

    /** The albums or singers whose name matches, in info shape. */
    private List<JSONObject> matching(String kind, String keyword) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject item : all(kind + "s")) {
            if (matches(item, "name", keyword)) {
                items.add(info(kind, item));
            }
        }
        return items;
    }

    /**
     * The Data API's search list over the matching songs' videos, PAGE_SIZE a page; a page's token
     * is the index of its first video.
     */
    private JSONObject youtubeSearch(String keyword, String pageToken) {
        List<JSONObject> songs = matchingSongs(keyword);
        // With 5 matches, no token gives items 0 and 1 with next token "2", and token "4" gives
        // item 4 alone with no next token.
        int from = Math.min(pageToken == null ? 0 : Integer.parseInt(pageToken), songs.size());
        int to = Math.min(from + PAGE_SIZE, songs.size());
        JSONArray items = new JSONArray();
        for (JSONObject song : songs.subList(from, to)) {
            JSONObject id = object("kind", "youtube#video");
            id.put("videoId", song.get("youtube_id"));
            // Passing true gives an ordered object, so thumbnail sizes serialize in the order they
            // are put.
            JSONObject thumbnails = new JSONObject(true);
            for (String size : new String[] {"default", "medium", "high"}) {
                thumbnails.put(size, object("url", song.get("image")));
            }
            JSONObject snippet = object("title", song.get("name"));
            snippet.put("channelTitle", song.get("singer_name"));
            snippet.put("thumbnails", thumbnails);
            JSONObject item = object("kind", "youtube#searchResult");
            item.put("id", id);
            item.put("snippet", snippet);
            items.add(item);
        }
        JSONObject pageInfo = object("totalResults", songs.size());
        pageInfo.put("resultsPerPage", PAGE_SIZE);
        JSONObject out = object("kind", "youtube#searchListResponse");
        // The token is left out on the last page, which tells the client that paging has ended.
        if (to < songs.size()) {
            out.put("nextPageToken", String.valueOf(to));
        }
        out.put("pageInfo", pageInfo);
        out.put("items", items);
        return out;
    }

    /** m.youtube.com/watch?v=: a plain page naming the song with that video, and its duration. */
    private String watchPage(String videoId) {
        for (String kind : new String[] {"songs", "radios"}) {
            for (JSONObject item : all(kind)) {
                // Songs are searched before radios, and every item needs a youtube_id, since it is
                // read without a null check.
                if (item.getString("youtube_id").equals(videoId)) {
                    JSONObject song = song(item);
                    int duration = song.getIntValue("duration");
                    // The duration is written as minutes and seconds: 215 seconds gives "PT3M35S".
                    return "<html><head><title>" + song.get("name") + "</title><meta itemprop=\"duration\" content=\"PT"
                            + duration / 60 + "M" + duration % 60 + "S\"></head><body><h1>"
                            + song.get("name") + "</h1><p>" + song.get("singer_name") + "</p></body></html>";
                }
            }
        }
        return null;
    }

    /**
     * A small PNG in one colour: the colour of the image's kind (catalogue.json "image_colors") with
     * its hue turned by the item's id, so that each item of a kind has its own.
     */
    private byte[] image(String kind, int id) throws IOException {
        String color = data.getJSONObject("image_colors").getString(kind);
        // A kind with no colour in image_colors gets a 404.
        if (color == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color base = Color.decode(color);
        float[] hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
        // HSBtoRGB uses only the fractional part of the hue, so each id turns the hue by a further
        // fixed step, wrapping around. Ids 1 and 2 of a kind come out in different colours.
        int rgb = Color.HSBtoRGB(hsb[0] + id * 0.618034f, hsb[1], hsb[2]);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String imageUrl(String kind, int id) {
        return IMAGES + kind + "/" + id + ".png";
    }

    private List<JSONObject> all(String name) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        // A fresh list is built on each call, and every entry must be a JSON object. find scans it
        // in order and returns the first item with that id.
        for (Object item : data.getJSONArray(name)) {
            items.add((JSONObject) item);
        }
        return items;
    }

    private JSONObject find(String name, int id) {
        for (JSONObject item : all(name)) {
            // getIntValue gives 0 for an item with no id. A query id of -1, meaning absent, finds
            // an item only if one has that id.
            if (item.getIntValue("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject object(String key, Object value) {
        JSONObject object = new JSONObject(true);
        object.put(key, value);
        return object;
    }

    /** An int query value, -1 when absent. */
    private static int id(Map<String, String> query, String key) {
        String value = query.get(key);
        // A value that is not a number throws NumberFormatException.
        return value == null || value.isEmpty() ? -1 : Integer.parseInt(value);
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                // Pairs with no '=' or an empty name are skipped. A repeated name keeps its last
                // value ("a=1&a=2" gives "2"), and URLDecoder turns '+' into a space.
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes a space as '+', which is turned into "%20" here, so "Hip Hop"
            // becomes "Hip%20Hop". A literal '+' was already encoded as "%2B" and stays as it is.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream. It also stops on 0, which a
        // non-empty buffer does not produce. The stream is closed here, so callers do not close
        // it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
