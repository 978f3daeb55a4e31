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

/**
 * Sends collect and homepage click tracking requests; every request is queued with no callback, so
 * responses and failures never reach the caller.
 */
public class MusicStats {
    private static final String logTag = LogUtil.getTag(MusicStats.class);

    public static void clearCollectType1() {
        requestClearCollect(1);
    }

    /**
     * The type is passed through unchanged; callers use 1, 2 or 3.
     */
    private static void requestClearCollect(int type) {
        RequestDispatcher.enqueue(
                HttpRequest.create("http://service.example/api/collect/clear")
                        .addQuery("type", type),
                null, null);
    }


    /**
     * Pushes one item id under the given collect type.
     */
    private static void pushCollect(int id, int type, boolean isDel) {
        HttpRequest httperequest = HttpRequest.create("http://service.example/api/collect/push").addQuery("id", id).addQuery("type", type);
        // The del parameter is sent only for deletes; otherwise it is left out of the query.
        if (isDel) {
            httperequest.addQuery("del", 1);
        }

        RequestDispatcher.enqueue(httperequest, null, null);
    }

    public static void pushCollectType1(int i, boolean flag) {
        pushCollect(i, 1, flag);
    }

    public static void trackBannerClick(Context context, BannerClick bannercilck) {
        trackHomepageClicks(context, bannercilck, null, null, null);
    }

    /**
     * Each public track method passes exactly one non-null click, so only one type/data pair is
     * set.
     */
    private static void trackHomepageClicks(Context context, BannerClick bannercilck, ItemClick itemcilck, SectionClick sectioncilck, SectionItemClick sectionitemcilck) {
        RequestDispatcher.enqueue(
                HttpRequest.create("http://service.example/api/track/index")
                        .setBody(PayloadEncoder.encode(buildTrackJson(context, bannercilck, itemcilck, sectioncilck, sectionitemcilck))),
                null, null);
    }

    public static void trackButtonClick(Context context, ItemClick itemclick) {
        trackHomepageClicks(context, null, itemclick, null, null);
    }

    public static void trackSectionItemClick(Context context, SectionItemClick sectiontilecilck) {
        trackHomepageClicks(context, null, null, null, sectiontilecilck);
    }

    public static void trackSectionClick(Context context, SectionClick sectioncilck) {
        trackHomepageClicks(context, null, null, sectioncilck, null);
    }

    /**
     * Builds the tracking body from device info, a seconds timestamp and the one click given.
     */
    private static String buildTrackJson(Context context, BannerClick bannercilck, ItemClick itemcilck, SectionClick sectioncilck, SectionItemClick sectionitemcilck) {
        // Milliseconds are divided down to seconds, e.g. 1700000000123 ms gives 1700000000. The
        // int cast wraps negative once seconds exceed 2147483647.
        ParamsBuilder paramsbuilder = ParamsBuilder.create().put("device", DeviceInfo.buildDeviceInfo(context)).put("timestamp", (int) (System.currentTimeMillis() / 1000L));

        if (bannercilck != null) {
            paramsbuilder.put("type", "homepage_banner_click");
            paramsbuilder.put("data", bannercilck.toJson());
        }

        if (itemcilck != null) {
            paramsbuilder.put("type", "homepage_button_click");
            paramsbuilder.put("data", itemcilck.toJson());
        }

        if (sectioncilck != null) {
            paramsbuilder.put("type", "homepage_section_name_click");
            paramsbuilder.put("data", sectioncilck.toJson());
        }

        if (sectionitemcilck != null) {
            paramsbuilder.put("type", "homepage_item_click");
            paramsbuilder.put("data", sectionitemcilck.toJson());
        }

        LogUtil.debug(logTag, (new StringBuilder()).append("getDataJson: ").append(paramsbuilder.build()).toString());
        return paramsbuilder.build();
    }

    public static void clearCollectType2() {
        requestClearCollect(2);
    }

    public static void pushCollectType2(int i, boolean flag) {
        pushCollect(i, 2, flag);
    }

    /**
     * Null or empty values are left out, so the receiver sees a missing key rather than an empty
     * string. A JSONException drops that one field silently.
     */
    private static void putIfNotEmpty(JSONObject jsonobject, String s, String s1) {
        if (!TextUtils.isEmpty(s1)) {
            try {
                jsonobject.put(s, s1);
                return;
            } catch (JSONException jsonexception) {
                return;
            }
        } else {
            return;
        }
    }

    public static void clearCollectType3() {
        requestClearCollect(3);
    }

    public static void pushCollectType3(int i, boolean flag) {
        pushCollect(i, 3, flag);
    }

    /**
     * A click on an item inside a section; its JSON keys match the JSONField names.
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
         * Arguments follow field order: id, page type, page name, page position, title, subtitle,
         * image, click URL, item position.
         */
        public SectionItemClick(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8) {
            id = s;
            pageType = s1;
            pageName = s2;
            pagePosition = s3;
            pageItemTitle = s4;
            pageItemSubTitle = s5;
            pageItemImage = s6;
            pageItemClickUrl = s7;
            pageItemPosition = s8;
        }

        public JSONObject toJson() {
            JSONObject jsonobject = new JSONObject();
            putIfNotEmpty(jsonobject, "id", id);
            putIfNotEmpty(jsonobject, "page_type", pageType);
            putIfNotEmpty(jsonobject, "page_name", pageName);
            putIfNotEmpty(jsonobject, "page_position", pagePosition);
            putIfNotEmpty(jsonobject, "page_item_title", pageItemTitle);
            putIfNotEmpty(jsonobject, "page_item_s_title", pageItemSubTitle);
            putIfNotEmpty(jsonobject, "page_item_image", pageItemImage);
            putIfNotEmpty(jsonobject, "page_item_click_url", pageItemClickUrl);
            putIfNotEmpty(jsonobject, "page_item_position", pageItemPosition);
            return jsonobject;
        }
    }

    /**
     * A click on a section name.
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

        /**
         * Arguments follow field order: id, page type, page name, click URL, position.
         */
        public SectionClick(String s, String s1, String s2, String s3, String s4) {
            id = s;
            pageType = s1;
            pageName = s2;
            pageClickUrl = s3;
            pagePosition = s4;
        }

        public JSONObject toJson() {
            JSONObject jsonobject = new JSONObject();
            putIfNotEmpty(jsonobject, "id", id);
            putIfNotEmpty(jsonobject, "page_type", pageType);
            putIfNotEmpty(jsonobject, "page_name", pageName);
            putIfNotEmpty(jsonobject, "page_click_url", pageClickUrl);
            putIfNotEmpty(jsonobject, "page_position", pagePosition);
            return jsonobject;
        }
    }

    /**
     * A homepage button click. It has the same fields as BannerClick but is sent with a different
     * type.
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

        public ItemClick(String s, String s1, String s2, String s3, String s4) {
            id = s;
            pageItemTitle = s1;
            pageItemImage = s2;
            pageItemClickUrl = s3;
            pageItemPosition = s4;
        }

        public JSONObject toJson() {
            JSONObject jsonobject = new JSONObject();
            putIfNotEmpty(jsonobject, "id", id);
            putIfNotEmpty(jsonobject, "page_item_title", pageItemTitle);
            putIfNotEmpty(jsonobject, "page_item_image", pageItemImage);
            putIfNotEmpty(jsonobject, "page_item_click_url", pageItemClickUrl);
            putIfNotEmpty(jsonobject, "page_item_position", pageItemPosition);
            return jsonobject;
        }
    }

    /**
     * A homepage banner click.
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

        public BannerClick(String s, String s1, String s2, String s3, String s4) {
            id = s;
            pageItemTitle = s1;
            pageItemImage = s2;
            pageItemClickUrl = s3;
            pageItemPosition = s4;
        }

        public JSONObject toJson() {
            JSONObject jsonobject = new JSONObject();
            putIfNotEmpty(jsonobject, "id", id);
            putIfNotEmpty(jsonobject, "page_item_title", pageItemTitle);
            putIfNotEmpty(jsonobject, "page_item_image", pageItemImage);
            putIfNotEmpty(jsonobject, "page_item_click_url", pageItemClickUrl);
            putIfNotEmpty(jsonobject, "page_item_position", pageItemPosition);
            return jsonobject;
        }
    }
}
