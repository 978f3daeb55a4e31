/*
 * Sends favourite-list and homepage click requests to a fixed service. The collect methods build
 * requests made only of query parameters, with the type fixed at 1, 2 or 3. Each tracking method
 * passes exactly one click object to buildTrackJson, which adds device info and a timestamp in
 * seconds. The JSON is encoded with PayloadEncoder and sent as the request body. Each click class
 * writes its own JSON through putIfNotEmpty, so blank fields are left out. Every request is queued
 * with RequestDispatcher.enqueue with both trailing arguments null, and nothing here reads a
 * response.
 */
package com.mirazo.music.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.mirazo.music.app.log.LogUtil;
import com.bravovio.ad.DeviceInfo;
import com.bravovio.util.ParamsBuilder;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicStats {
    /**
     * This tag is used only for the debug line in buildTrackJson.
     */
    private static final String logTag = LogUtil.getTag(MusicStats.class);

    public static void clearCollectType1() {
        requestClearCollect(1);
    }

    /**
     * The request carries only the type query parameter; it is queued and not awaited, so callers
     * get no sign of success or failure.
     */
    private static void requestClearCollect(int type) {
        RequestDispatcher.enqueue(
                HttpRequest.create("http://service.example/api/collect/clear")
                        .addQuery("type", type),
                null, null);
    }


    /**
     * For example, pushCollect(42, 2, true) sends id=42, type=2 and del=1; with isDel false the
     * del parameter is left out entirely.
     */
    private static void pushCollect(int id, int type, boolean isDel) {
        HttpRequest request = HttpRequest.create("http://service.example/api/collect/push").addQuery("id", id).addQuery("type", type);
        if (isDel) {
            request.addQuery("del", 1);
        }

        RequestDispatcher.enqueue(request, null, null);
    }

    public static void pushCollectType1(int id, boolean isDel) {
        pushCollect(id, 1, isDel);
    }

    public static void trackBannerClick(Context context, BannerClick bannerClick) {
        trackHomepageClicks(context, bannerClick, null, null, null);
    }

    /**
     * The position of the single non-null argument chooses the event type. The JSON string is
     * encoded before it becomes the request body.
     */
    private static void trackHomepageClicks(Context context, BannerClick bannerClick, ItemClick itemClick, SectionClick sectionClick, SectionItemClick sectionItemClick) {
        RequestDispatcher.enqueue(
                HttpRequest.create("http://service.example/api/track/index")
                        .setBody(PayloadEncoder.encode(buildTrackJson(context, bannerClick, itemClick, sectionClick, sectionItemClick))),
                null, null);
    }

    public static void trackButtonClick(Context context, ItemClick itemClick) {
        trackHomepageClicks(context, null, itemClick, null, null);
    }

    public static void trackSectionItemClick(Context context, SectionItemClick sectionItemClick) {
        trackHomepageClicks(context, null, null, null, sectionItemClick);
    }

    public static void trackSectionClick(Context context, SectionClick sectionClick) {
        trackHomepageClicks(context, null, null, sectionClick, null);
    }

    /**
     * Integer division turns milliseconds into whole seconds before the int cast, so 3,999 ms
     * gives 3.
     */
    private static String buildTrackJson(Context context, BannerClick bannerClick, ItemClick itemClick, SectionClick sectionClick, SectionItemClick sectionItemClick) {
        ParamsBuilder params = ParamsBuilder.create().put("device", DeviceInfo.buildDeviceInfo(context)).put("timestamp", (int) (System.currentTimeMillis() / 1000L));

        // Each of the four checks is independent, but every public caller in this class passes
        // exactly one non-null click, so only one type and data pair is written.
        if (bannerClick != null) {
            params.put("type", "homepage_banner_click");
            params.put("data", bannerClick.toJson());
        }

        if (itemClick != null) {
            params.put("type", "homepage_button_click");
            params.put("data", itemClick.toJson());
        }

        if (sectionClick != null) {
            params.put("type", "homepage_section_name_click");
            params.put("data", sectionClick.toJson());
        }

        if (sectionItemClick != null) {
            params.put("type", "homepage_item_click");
            params.put("data", sectionItemClick.toJson());
        }

        // build is called once for the log and again for the return value, so the logged text and
        // the sent text come from separate calls on the same params.
        LogUtil.debug(logTag, (new StringBuilder()).append("getDataJson: ").append(params.build()).toString());
        return params.build();
    }

    public static void clearCollectType2() {
        requestClearCollect(2);
    }

    public static void pushCollectType2(int id, boolean isDel) {
        pushCollect(id, 2, isDel);
    }

    /**
     * A null or empty value is skipped, because TextUtils.isEmpty is true for both. If put throws
     * JSONException, the key is left out silently.
     */
    private static void putIfNotEmpty(JSONObject json, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                json.put(key, value);
                return;
            } catch (JSONException e) {
                return;
            }
        } else {
            return;
        }
    }

    public static void clearCollectType3() {
        requestClearCollect(3);
    }

    public static void pushCollectType3(int id, boolean isDel) {
        pushCollect(id, 3, isDel);
    }

    /**
     * toJson writes its keys by hand with the same names as the JSONField annotations, so a
     * renamed key must be changed in both places.
     */
    public static class SectionItemClick {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "page_type")
        public String pageType;
        @JSONField(name = "page_name")
        public String pageName;
        @JSONField(name = "page_position")
        public String pagePosition;
        @JSONField(name = "page_item_title")
        public String pageItemTitle;
        @JSONField(name = "page_item_s_title")
        public String pageItemSubTitle;
        @JSONField(name = "page_item_image")
        public String pageItemImage;
        @JSONField(name = "page_item_click_url")
        public String pageItemClickUrl;
        @JSONField(name = "page_item_position")
        public String pageItemPosition;

        /**
         * The values are stored as given, with no checks; null is allowed and simply leaves that
         * key out of toJson.
         */
        public SectionItemClick(String id, String pageType, String pageName, String pagePosition, String pageItemTitle, String pageItemSubTitle, String pageItemImage, String pageItemClickUrl, String pageItemPosition) {
            this.id = id;
            this.pageType = pageType;
            this.pageName = pageName;
            this.pagePosition = pagePosition;
            this.pageItemTitle = pageItemTitle;
            this.pageItemSubTitle = pageItemSubTitle;
            this.pageItemImage = pageItemImage;
            this.pageItemClickUrl = pageItemClickUrl;
            this.pageItemPosition = pageItemPosition;
        }

        /**
         * For example, if only id is "7" and pageName is "Top", the result is
         * {"id":"7","page_name":"Top"}.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            putIfNotEmpty(json, "id", id);
            putIfNotEmpty(json, "page_type", pageType);
            putIfNotEmpty(json, "page_name", pageName);
            putIfNotEmpty(json, "page_position", pagePosition);
            putIfNotEmpty(json, "page_item_title", pageItemTitle);
            putIfNotEmpty(json, "page_item_s_title", pageItemSubTitle);
            putIfNotEmpty(json, "page_item_image", pageItemImage);
            putIfNotEmpty(json, "page_item_click_url", pageItemClickUrl);
            putIfNotEmpty(json, "page_item_position", pageItemPosition);
            return json;
        }
    }

    /**
     * This carries the section-name click: its own click URL and position, but no item title or
     * image.
     */
    public static class SectionClick {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "page_type")
        public String pageType;
        @JSONField(name = "page_name")
        public String pageName;
        @JSONField(name = "page_click_url")
        public String pageClickUrl;
        @JSONField(name = "page_position")
        public String pagePosition;

        public SectionClick(String id, String pageType, String pageName, String pageClickUrl, String pagePosition) {
            this.id = id;
            this.pageType = pageType;
            this.pageName = pageName;
            this.pageClickUrl = pageClickUrl;
            this.pagePosition = pagePosition;
        }

        /**
         * The keys are written in a fixed order; JSONObject does not promise to keep that order in
         * its output.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            putIfNotEmpty(json, "id", id);
            putIfNotEmpty(json, "page_type", pageType);
            putIfNotEmpty(json, "page_name", pageName);
            putIfNotEmpty(json, "page_click_url", pageClickUrl);
            putIfNotEmpty(json, "page_position", pagePosition);
            return json;
        }
    }

    /**
     * This class has the same five fields as BannerClick; buildTrackJson tells the two apart only
     * by the type it writes.
     */
    public static class ItemClick {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "page_item_title")
        public String pageItemTitle;
        @JSONField(name = "page_item_image")
        public String pageItemImage;
        @JSONField(name = "page_item_click_url")
        public String pageItemClickUrl;
        @JSONField(name = "page_item_position")
        public String pageItemPosition;

        public ItemClick(String id, String pageItemTitle, String pageItemImage, String pageItemClickUrl, String pageItemPosition) {
            this.id = id;
            this.pageItemTitle = pageItemTitle;
            this.pageItemImage = pageItemImage;
            this.pageItemClickUrl = pageItemClickUrl;
            this.pageItemPosition = pageItemPosition;
        }

        /**
         * All five fields are optional, so a click with no values set gives an empty object {}.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            putIfNotEmpty(json, "id", id);
            putIfNotEmpty(json, "page_item_title", pageItemTitle);
            putIfNotEmpty(json, "page_item_image", pageItemImage);
            putIfNotEmpty(json, "page_item_click_url", pageItemClickUrl);
            putIfNotEmpty(json, "page_item_position", pageItemPosition);
            return json;
        }
    }

    /**
     * This is passed only through trackBannerClick, which sends the type homepage_banner_click.
     */
    public static class BannerClick {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "page_item_title")
        public String pageItemTitle;
        @JSONField(name = "page_item_image")
        public String pageItemImage;
        @JSONField(name = "page_item_click_url")
        public String pageItemClickUrl;
        @JSONField(name = "page_item_position")
        public String pageItemPosition;

        public BannerClick(String id, String pageItemTitle, String pageItemImage, String pageItemClickUrl, String pageItemPosition) {
            this.id = id;
            this.pageItemTitle = pageItemTitle;
            this.pageItemImage = pageItemImage;
            this.pageItemClickUrl = pageItemClickUrl;
            this.pageItemPosition = pageItemPosition;
        }

        /**
         * Empty strings are treated like null, so "" for the title leaves page_item_title out.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            putIfNotEmpty(json, "id", id);
            putIfNotEmpty(json, "page_item_title", pageItemTitle);
            putIfNotEmpty(json, "page_item_image", pageItemImage);
            putIfNotEmpty(json, "page_item_click_url", pageItemClickUrl);
            putIfNotEmpty(json, "page_item_position", pageItemPosition);
            return json;
        }
    }
}
