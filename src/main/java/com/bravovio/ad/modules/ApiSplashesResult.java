package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * The splash ads to show in turn; status is "success" when there are any.
 */
@JSONType
public class ApiSplashesResult {
    public String status;
    public TCApiSplashesResultItem[] items;

    public static class TCApiSplashesResultItem {
        public int id;
        public String imageUrl;
        public String link;
        public String clickUrl;
        public String impressionUrl;
        /** Epoch seconds. */
        public int expireTime;
        /** Milliseconds on screen. */
        public int duration;
    }
}
