/*
 * Declares an empty fastjson-annotated result type that holds only an empty nested BrandAd type.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class ApiSitesLoadAdConfigInVideoResult {

    @JSONType
    public static class BrandAd {

    }

}
