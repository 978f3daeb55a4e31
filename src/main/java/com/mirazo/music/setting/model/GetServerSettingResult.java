/*
 * Response body parsed by fastjson, which maps the JSON key fromMarket onto the public field; when
 * the key is absent, the field keeps its default of false.
 */
package com.mirazo.music.setting.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class GetServerSettingResult {
    @JSONField(name = "fromMarket")
    public boolean fromMarket;

    @Override
    public String toString() {
        return "GetServerSettingResult{" +
                "fromMarket=" + fromMarket +
                '}';
    }
}
