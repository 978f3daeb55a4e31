/*
 * Maps an autocomplete response: the JSON "data" array of strings is read into suggestions, so the
 * field name differs from its key.
 */
package com.mirazo.music.app.search.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;

import java.util.List;

@JSONType
@CacheDuration
public class ApiSearchAutoComplementedResult extends RequestResult {
    @JSONField(name = "data")
    public List<String> suggestions;
}
