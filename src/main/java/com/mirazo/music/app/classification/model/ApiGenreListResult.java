/*
 * Response shape for one genre's entry list, parsed by fastjson. The top-level "data" array
 * becomes a list of ApiGenreListData, each mapping id, name, image and songs_count to fields. The
 * list carries @PageField and the class carries the web library's cache and paged-cache
 * annotations. ClassificationListFragment binds these fields to rows and passes itemId and
 * itemName on click.
 */
package com.mirazo.music.app.classification.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;
import com.bravovio.web.annotation.PagedCacheConfig;
import com.bravovio.web.annotation.PageField;

import java.util.List;

@JSONType
@CacheDuration
@PagedCacheConfig
public class ApiGenreListResult extends RequestResult {

    @JSONField(name = "data")
    @PageField
    public List<ApiGenreListData> data;

    @Override public String toString() {
        return "ApiGenreListResult{" +
            "data=" + data +
            '}';
    }

    @JSONType
    public static class ApiGenreListData {

        @JSONField(name = "id")
        public int itemId;

        @JSONField(name = "name")
        public String itemName;

        @JSONField(name = "image")
        public String imageUrl;

        /**
         * Number of songs in the entry, shown through the albums_song_count string.
         */
        @JSONField(name = "songs_count")
        public int songCount;

        @Override public String toString() {
            return "ApiGenreListData{" +
                "id=" + itemId +
                ", name='" + itemName + '\'' +
                ", image='" + imageUrl + '\'' +
                ", songs_count=" + songCount +
                '}';
        }
    }
}
