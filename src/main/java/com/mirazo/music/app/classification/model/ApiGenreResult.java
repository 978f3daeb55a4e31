/*
 * Response shape for the genre index, parsed by fastjson: "data" becomes a list of ApiGenreData
 * with id, name, type and image. ClassificationFragment shows imageUrl in the grid and passes name
 * and dataId to the list screen on click. Of these fields, type appears only in toString.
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
public class ApiGenreResult extends RequestResult {

    @JSONField(name = "data")
    @PageField
    public List<ApiGenreData> data;

    @Override public String toString() {
        return "ApiGenreResult{" +
            "data=" + data +
            '}';
    }

    @JSONType
    public static class ApiGenreData {

        /**
         * Passed through ClassificationListFragment and sent by GenreApi as the genre_id query
         * value.
         */
        @JSONField(name = "id")
        public int dataId;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "type")
        public int type;

        @JSONField(name = "image")
        public String imageUrl;

        /**
         * Used in the debug message logged by ClassificationFragment.onItemClick.
         */
        @Override public String toString() {
            return "ApiGenreData{" +
                "id=" + dataId +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", image='" + imageUrl + '\'' +
                '}';
        }
    }
}
