/*
 * Holds the parsed singer info response that loadSingerInfo requests under code 99. The JSON
 * "data" object becomes an ApiSingerInfo carrying id, name, image and song count.
 */
package com.mirazo.music.app.singer.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class ApiSingerInfoResult extends RequestResult {
    /**
     * The JSON key is "data", but the Java field is named info.
     */
    @JSONField(name = "data")
    public ApiSingerInfo info;

    @Override
    public String toString() {
        return "ApiSingerInfoResult{" +
                "data=" + info +
                '}';
    }


    @JSONType
    public static class ApiSingerInfo {
        @JSONField(name = "id")
        public int singerId;
        @JSONField(name = "name")
        public String singerName;
        @JSONField(name = "image")
        public String imageUrl;
        @JSONField(name = "songs_count")
        public int songCount;

        @Override
        public String toString() {
            return "ApiSingerInfo{" +
                    "id=" + singerId +
                    ", name='" + singerName + '\'' +
                    ", image='" + imageUrl + '\'' +
                    ", songs_count='" + songCount + '\'' +
                    '}';
        }
    }
}
