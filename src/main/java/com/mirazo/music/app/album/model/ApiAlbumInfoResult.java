/*
 * Holds the parsed answer of the album info request. fastjson maps the JSON object under "data"
 * onto the nested ApiAlbumInfo, whose fields take the keys id, name, image and songs_count. The
 * class extends RequestResult and carries @CacheDuration with its default values.
 */
package com.mirazo.music.app.album.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class ApiAlbumInfoResult extends RequestResult {
    /**
     * If info is null, toString prints data=null.
     */
    @JSONField(name = "data")
    public ApiAlbumInfo info;

    @JSONType
    public static class ApiAlbumInfo {
        @JSONField(name = "id")
        public int albumId;
        @JSONField(name = "name")
        public String albumName;
        @JSONField(name = "image")
        public String coverImage;
        @JSONField(name = "songs_count")
        public int songCount;

        @Override
        public String toString() {
            return "ApiAlbumInfo{" +
                    "id=" + albumId +
                    ", name='" + albumName + '\'' +
                    ", image='" + coverImage + '\'' +
                    ", songs_count=" + songCount +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ApiAlbumInfoResult{" +
                "data=" + info +
                '}';
    }
}
