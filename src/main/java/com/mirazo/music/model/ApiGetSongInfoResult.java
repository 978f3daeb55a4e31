/*
 * Result of a request for one song's details; the song arrives under the JSON key data and is read
 * into songItem.
 */
package com.mirazo.music.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class ApiGetSongInfoResult extends RequestResult {
    @JSONField(name = "data")
    public ApiSongItem songItem;
}
