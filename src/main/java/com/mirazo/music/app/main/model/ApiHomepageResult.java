/*
 * Maps the homepage JSON response for fastjson. The top-level data array becomes pages; each page
 * carries id, type, name, click_url and a list of items, and each item carries title, s_title, id,
 * image and click_url. HomepageAdapter renders one row per page, chooses the layout from the
 * page's type through getItemType, and binds the items into that row's banner, button or section
 * grid.
 */
package com.mirazo.music.app.main.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;
import com.bravovio.web.annotation.CustomParsed;

import java.util.List;

/**
 * Result of the homepage request.
 */
@JSONType
@CustomParsed
@CacheDuration
public class ApiHomepageResult extends RequestResult {

    @JSONField(name = "data")
    public List<ApiHomePage> pages;

    @Override
    public String toString() {
        return "ApiHomepageResult{" +
                "datas=" + pages +
                '}';
    }

    @JSONType
    public static class ApiHomePage implements MultiItemEntity {

        @JSONField(name = "id")
        public int id;

        /**
         * Returned as the view type; if the field is absent it stays at the int default 0, which
         * no case in HomepageAdapter handles.
         */
        @JSONField(name = "type")
        public int type;

        @JSONField(name = "name")
        public String name;

        /**
         * An empty or missing value hides the section's more button and leaves the header without
         * a click listener.
         */
        @JSONField(name = "click_url")
        public String clickUrl;

        @JSONField(name = "items")
        public List<ApiHomePageItem> items;

        @Override
        public int getItemType() {
            return type;
        }

        @Override
        public String toString() {
            return "ApiHomePage{" +
                    "id=" + id +
                    ", type=" + type +
                    ", name='" + name + '\'' +
                    ", clickUrl='" + clickUrl + '\'' +
                    ", items=" + items +
                    '}';
        }

        @JSONType
        public static class ApiHomePageItem {
            @JSONField(name = "title")
            public String title;
            /**
             * The JSON key is s_title; only SectionAdapter displays it.
             */
            @JSONField(name = "s_title")
            public String subtitle;
            @JSONField(name = "id")
            public int id;
            @JSONField(name = "image")
            public String image;
            @JSONField(name = "click_url")
            public String clickUrl;

            @Override
            public String toString() {
                return "ApiHomePageItem{" +
                        "title='" + title + '\'' +
                        ", s_title='" + subtitle + '\'' +
                        ", id=" + id +
                        ", image='" + image + '\'' +
                        ", clickUrl='" + clickUrl + '\'' +
                        '}';
            }
        }
    }
}
