/*
 * Carries the parsed reply of the playlist songs request: fastjson fills the "data" array into a
 * list of ApiSongItem. @PageField marks that list as the field that holds the page items for the
 * @PagedCacheConfig paging setup.
 */
package com.mirazo.music.app.playlist.model;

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
public class ApiPlaylistSongsResult extends RequestResult {
    @JSONField(name = "data")
    @PageField
    public List<ApiSongItem> data;

    @Override
    public String toString() {
        return "ApiGenrePlayListResult{" +
               "data=" + data +
               '}';
    }
}
