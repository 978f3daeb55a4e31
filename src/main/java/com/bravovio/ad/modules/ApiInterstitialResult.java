package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * An in-house image interstitial; width and height are in dp, 0 when the image's own size is meant.
 */
@JSONType
public class ApiInterstitialResult {
    public String status;
    public String id;
    public String imageUrl;
    public String link;
    public String clickUrl;
    public String impressionUrl;
    public int width;
    public int height;
}
