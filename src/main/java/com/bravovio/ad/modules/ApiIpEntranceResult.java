/*
 * Models a request result whose "data" member holds one entry with an image URL, a title and a
 * click URL. fastjson's JSONField names map each Java field to its snake_case JSON key, and both
 * toString methods print every field.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class ApiIpEntranceResult extends RequestResult {

    @JSONField(name = "data")
    public IpEntrance ipEntrance;

    @Override
    public String toString() {
        return "ApiIpEntranceResult{" +
                "data=" + ipEntrance +
                '}';
    }

    @JSONType
    public static class IpEntrance {
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "click_url")
        public String clickUrl;

        @Override
        public String toString() {
            return "IpEntrance{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", clickUrl='" + clickUrl + '\'' +
                    '}';
        }
    }

}
