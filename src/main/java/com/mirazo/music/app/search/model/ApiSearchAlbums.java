/*
 * Maps an album search response. fastjson fills the data list from the JSON key "data", and each
 * element becomes one album item with its id, name, image and song count.
 */
package com.mirazo.music.app.search.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;
import com.bravovio.web.annotation.PageField;
import com.bravovio.web.annotation.PagedCacheConfig;

import java.util.List;

@JSONType
@CacheDuration
@PagedCacheConfig
public class ApiSearchAlbums extends RequestResult {
    @JSONField(name = "data")
    @PageField
    public List<ApiAlbumItem> data;

    @Override
    public String toString() {
        return "ApiSearchSongs{" +
                "data=" + data +
                '}';
    }

    @JSONType
    public static class ApiAlbumItem {
        @JSONField(name = "id")
        public int albumId;
        @JSONField(name = "name")
        public String albumName;
        @JSONField(name = "image")
        public String albumImage;
        /**
         * Read from the key "songs_count". If the key is absent, the field stays 0.
         */
        @JSONField(name = "songs_count")
        public int songsCount;
    }
}
