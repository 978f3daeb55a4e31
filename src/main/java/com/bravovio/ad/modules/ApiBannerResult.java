package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * An in-house banner: the page to show in the banner's web view.
 */
@JSONType
public class ApiBannerResult {
    public String status;
    public String url;
}
