/*
 * Maps a recommendation response: the JSON "data" string array fills recommendations, and the
 * class also carries the CustomParsed and CacheDuration markers.
 */
package com.mirazo.music.app.search.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;
import com.bravovio.web.annotation.CustomParsed;

import java.util.List;

@JSONType
@CustomParsed
@CacheDuration
public class ApiSearchRecommendResult extends RequestResult {
    @JSONField(name = "data")
    public List<String> recommendations;
}
