/*
 * Holds the parsed songs of one singer for codes 100 and 101: a status string and a @PageField
 * list of ApiSongItem. SingerSongsFragment shows these items and converts them to SongDetail for
 * playback.
 */
package com.mirazo.music.app.singer.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.mirazo.music.model.ApiSongItem;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;
import com.bravovio.web.annotation.PagedCacheConfig;
import com.bravovio.web.annotation.PageField;

import java.util.List;

@JSONType
@CacheDuration
@PagedCacheConfig
public class ApiSingerSongsResult extends RequestResult {
    @JSONField(name = "status")
    public String status;

    @PageField
    @JSONField(name = "data")
    public List<ApiSongItem> data;

    @Override
    public String toString() {
        return "ApiSingerSongsResult{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }
}
