/*
 * Mirrors a YouTube video search response as a tree of public fields that fastjson fills by JSON
 * key. The root holds paging data and a list of items. Each item nests an Id with the video id and
 * a Snippet with the text fields and a Thumbnails group. Unlike the other search models, it does
 * not extend RequestResult. Every level overrides toString, so printing the root dumps the whole
 * tree recursively.
 */
package com.mirazo.music.app.search.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

@JSONType
public class ApiYoutubeSearchVideoResult {

    @JSONField(name = "kind")
    public String kind;
    @JSONField(name = "etag")
    public String etag;
    /**
     * Stays null when the response has no "nextPageToken" key, which fastjson leaves unset.
     */
    @JSONField(name = "nextPageToken")
    public String nextPageToken;
    @JSONField(name = "regionCode")
    public String regionCode;
    /**
     * Nested object: fastjson builds a PageInfo from the "pageInfo" JSON object, and an absent key
     * leaves it null.
     */
    @JSONField(name = "pageInfo")
    public PageInfo pageInfo;
    /**
     * Each element of the JSON "items" array becomes one Items object; an empty array gives an
     * empty list.
     */
    @JSONField(name = "items")
    public List<Items> items;

    @Override
    public String toString() {
        return "ApiYoutubeSearchVideoResult{" +
                "kind='" + kind + '\'' +
                ", etag='" + etag + '\'' +
                ", nextPageToken='" + nextPageToken + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", pageInfo=" + pageInfo +
                ", items=" + items +
                '}';
    }

    @JSONType
    public static class PageInfo {

        /**
         * Both counts are int, so missing keys read as 0 rather than null.
         */
        @JSONField(name = "totalResults")
        public int totalResults;
        @JSONField(name = "resultsPerPage")
        public int resultsPerPage;

        @Override
        public String toString() {
            return "PageInfo{" +
                    "totalResults=" + totalResults +
                    ", resultsPerPage=" + resultsPerPage +
                    '}';
        }
    }

    @JSONType
    public static class Items {

        /**
         * Item fields carry an "item" prefix in Java while still mapping to the plain JSON keys
         * "kind", "etag" and "id".
         */
        @JSONField(name = "kind")
        public String itemKind;
        @JSONField(name = "etag")
        public String itemEtag;
        /**
         * The JSON "id" is an object here, not a string, so it maps to the nested Id type.
         */
        @JSONField(name = "id")
        public Id itemId;
        @JSONField(name = "snippet")
        public Snippet snippet;

        @Override
        public String toString() {
            return "Items{" +
                    "kind='" + itemKind + '\'' +
                    ", etag='" + itemEtag + '\'' +
                    ", id=" + itemId +
                    ", snippet=" + snippet +
                    '}';
        }

        @JSONType
        public static class Id {

            @JSONField(name = "kind")
            public String kind;
            /**
             * The Java value that identifies the video sits here, one level below the item.
             */
            @JSONField(name = "videoId")
            public String videoId;

            @Override
            public String toString() {
                return "Id{" +
                        "kind='" + kind + '\'' +
                        ", videoId='" + videoId + '\'' +
                        '}';
            }
        }

        @JSONType
        public static class Snippet {

            @JSONField(name = "publishedAt")
            public String publishedAt;
            @JSONField(name = "channelId")
            public String channelId;
            @JSONField(name = "title")
            public String title;
            @JSONField(name = "description")
            public String description;
            /**
             * Groups the three preview sizes; each size is parsed into the same Default type.
             */
            @JSONField(name = "thumbnails")
            public Thumbnails thumbnails;
            @JSONField(name = "channelTitle")
            public String channelTitle;
            @JSONField(name = "liveBroadcastContent")
            public String liveBroadcastContent;

            @Override
            public String toString() {
                return "Snippet{" +
                        "publishedAt='" + publishedAt + '\'' +
                        ", channelId='" + channelId + '\'' +
                        ", title='" + title + '\'' +
                        ", description='" + description + '\'' +
                        ", thumbnails=" + thumbnails +
                        ", channelTitle='" + channelTitle + '\'' +
                        ", liveBroadcastContent='" + liveBroadcastContent + '\'' +
                        '}';
            }

            @JSONType
            public static class Thumbnails {

                @JSONField(name = "default")
                public Default defaultThumbnail;
                @JSONField(name = "medium")
                public Default mediumThumbnail;
                @JSONField(name = "high")
                public Default highThumbnail;

                @Override
                public String toString() {
                    return "Thumbnails{" +
                            "defaultX=" + defaultThumbnail +
                            ", medium=" + mediumThumbnail +
                            ", high=" + highThumbnail +
                            '}';
                }

                @JSONType
                public static class Default {

                    @JSONField(name = "url")
                    public String url;
                    @JSONField(name = "width")
                    public int width;
                    @JSONField(name = "height")
                    public int height;

                    @Override
                    public String toString() {
                        return "Default{" +
                                "url='" + url + '\'' +
                                ", width=" + width +
                                ", height=" + height +
                                '}';
                    }
                }
            }
        }
    }
}
