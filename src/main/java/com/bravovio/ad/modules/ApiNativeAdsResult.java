/*
 * The JSON nests the ad's fields under a data object, so every value is read through data, which
 * is left null when the JSON has no such object.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * One native ad.
 */
@JSONType
public class ApiNativeAdsResult {
    public Data data;

    public static class Data {
        public int id;
        public String iconUrl;
        public String title;
        public String desc;
        public float score;
        public String clickUrl;
        public int width;
        public int height;
        public int position;
        public boolean isBrand;
    }
}
