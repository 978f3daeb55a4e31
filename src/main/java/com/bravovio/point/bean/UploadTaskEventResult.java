/*
 * Empty fastjson-annotated result type with an empty nested data type.
 */
package com.bravovio.point.bean;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class UploadTaskEventResult {

    @JSONType
    public static class UploadTaskEventData {
    }
}
