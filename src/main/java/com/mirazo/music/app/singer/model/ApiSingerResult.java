/*
 * Holds the parsed full singer list requested under code 98. The JSON "data" array becomes a list
 * of pages; each page pairs an "f_index" string with its singers. Each Singer carries id, name and
 * image from JSON, plus a sortLetters value that SingerAdapter reads to build its sections. The
 * class also carries @CustomParsed.
 */
package com.mirazo.music.app.singer.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;
import com.bravovio.web.annotation.CustomParsed;

import java.util.List;

@JSONType
@CacheDuration
@CustomParsed
public class ApiSingerResult extends RequestResult {
    /**
     * Singers arrive grouped in pages, while SingerAdapter takes a flat List of Singer, so the
     * pages must be joined before display.
     */
    @JSONField(name = "data")
    public List<ApiSingerPage> pages;

    @Override
    public String toString() {
        return "ApiSingerResult{" +
                "singerPages=" + pages +
                '}';
    }

    @JSONType
    public static class ApiSingerPage {
        @JSONField(name = "f_index")
        public String fIndex;
        @JSONField(name = "singers")
        public List<Singer> singers;

        @Override
        public String toString() {
            return "ApiSingerPage{" +
                    "fIndex='" + fIndex + '\'' +
                    ", singers=" + singers +
                    '}';
        }

        @JSONType
        public static class Singer {
            @JSONField(name = "id")
            public int singerId;
            @JSONField(name = "name")
            public String name;
            @JSONField(name = "image")
            public String imageUrl;

            private String sortLetters;


            public String getSortLetters() {
                return sortLetters;
            }

            public void setSortLetters(String sortLetters) {
                this.sortLetters = sortLetters;
            }

            @Override
            public String toString() {
                return "Singer{" +
                        "id=" + singerId +
                        ", name='" + name + '\'' +
                        ", image='" + imageUrl + '\'' +
                        ", sortLetters='" + sortLetters + '\'' +
                        '}';
            }
        }
    }
}
