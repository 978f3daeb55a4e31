/*
 * Carries the parsed reply of the playlist info request: fastjson fills the top-level "data"
 * object into the nested ApiListInfoData, whose fields take the server keys id, name, image and
 * songs_count. The outer class only adds toString on top of RequestResult, plus the @CacheDuration
 * marker from the request library.
 */
package com.mirazo.music.app.playlist.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class ApiPlaylistInfoResult extends RequestResult {

    @JSONField(name = "data")
    public ApiListInfoData data;

    @Override
    public String toString() {
        return "ApiPlaylistInfoResult{" +
               "data=" + data +
               '}';
    }

    @JSONType
    public static class ApiListInfoData {
        @JSONField(name = "id")
        public int playlistId;
        @JSONField(name = "name")
        public String playlistName;
        @JSONField(name = "image")
        public String imageUrl;
        @JSONField(name = "songs_count")
        public int songsCount;

        @Override
        public String toString() {
            return "ApiListInfoData{" +
                   "id=" + playlistId +
                   ", name='" + playlistName + '\'' +
                   ", image='" + imageUrl + '\'' +
                   ", songsCount=" + songsCount +
                   '}';
        }
    }
}
