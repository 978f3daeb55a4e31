/*
 * Holds one page of album songs: fastjson fills data from the JSON "data" key, and @PageField
 * marks that list as the paged field for the class's @PagedCacheConfig.
 */
package com.mirazo.music.app.album.model;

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
public class ApiAlbumSongsResult extends RequestResult {
    @JSONField(name = "data")
    @PageField
    public List<ApiSongItem> data;

    @Override
    public String toString() {
        return "ApiAlbumSongsResult{" +
                "data=" + data +
                '}';
    }
}
