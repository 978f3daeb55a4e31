/*
 * Maps a singer search response. fastjson reads the JSON "data" array into a list of singer items,
 * each holding an id, a name and an image.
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
public class ApiSearchSingers extends RequestResult {
    @JSONField(name = "data")
    @PageField
    public List<ApiSingerItem> data;

    @Override
    public String toString() {
        return "ApiSearchSongs{" +
                "data=" + data +
                '}';
    }

    @JSONType
    public static class ApiSingerItem {
        /**
         * The JSON "id" lands in an int, so an absent key leaves 0.
         */
        @JSONField(name = "id")
        public int singerId;
        @JSONField(name = "name")
        public String singerName;
        @JSONField(name = "image")
        public String singerImage;
    }
}
