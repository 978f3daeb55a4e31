/*
 * Holds the parsed singer albums response: a status string and a list of album items, with
 * fastjson mapping JSON keys to the Java fields. The list carries @PageField, and the class uses
 * the caching annotations that ApiSingerSongsResult also uses. This is the result class for album
 * codes 102 and 103.
 */
package com.mirazo.music.app.singer.model;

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
public class ApiSingerAlbumsResult extends RequestResult {
    @JSONField(name = "status")
    public String status;

    /**
     * The paged album list comes from the JSON key "data".
     */
    @PageField
    @JSONField(name = "data")
    public List<ApiSingerAlbumItem> data;

    @Override
    public String toString() {
        return "ApiSingerAlbumsResult{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }

    @JSONType
    public static class ApiSingerAlbumItem {
        @JSONField(name = "id")
        public int albumId;
        @JSONField(name = "name")
        public String albumName;
        @JSONField(name = "songs_count")
        public int songCount;
        @JSONField(name = "singer_name")
        public String singerName;
        @JSONField(name = "singer_id")
        public int singerId;
        @JSONField(name = "image")
        public String imageUrl;

        @Override
        public String toString() {
            // The text uses the JSON names, not the field names, so albumId prints as "id".
            return "ApiSingerAlbumItem{" +
                    "id=" + albumId +
                    ", name='" + albumName + '\'' +
                    ", songsCount=" + songCount +
                    ", singerName='" + singerName + '\'' +
                    ", singerId=" + singerId +
                    ", image='" + imageUrl + '\'' +
                    '}';
        }
    }
}
