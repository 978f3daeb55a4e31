/*
 * Maps a song search response whose JSON "data" array becomes a list of the shared ApiSongItem
 * model, tagged with PageField like the album and singer results.
 */
package com.mirazo.music.app.search.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.mirazo.music.model.ApiSongItem;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;
import com.bravovio.web.annotation.PageField;
import com.bravovio.web.annotation.PagedCacheConfig;

import java.util.List;

@JSONType
@CacheDuration
@PagedCacheConfig
public class ApiSearchSongs extends RequestResult {

    @JSONField(name = "data")
    @PageField
    public List<ApiSongItem> data;

    @Override
    public String toString() {
        return "ApiSearchSongs{" +
                "data=" + data +
                '}';
    }
}
