package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * The ad videos to keep cached; key is each file's md5.
 */
@JSONType
public class ApiVideoFiles {
    public VideoFile[] files;

    public static class VideoFile {
        public String url;
        public String key;
    }
}
