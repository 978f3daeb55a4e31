/*
 * Builds a payload from the device details and the current time in whole seconds, encodes it, and
 * queues it as a POST request. Nothing here waits for or reads a reply, so the upload runs on its
 * own after `upload` returns.
 */
package com.mirazo.music.attribution;

import android.content.Context;

import com.bravovio.ad.DeviceInfo;
import com.bravovio.util.ParamsBuilder;
import com.bravovio.util.PayloadEncoder;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

public class AttributionUploader {

    /**
     * The timestamp is milliseconds divided by 1000 and then narrowed to int, so the payload
     * carries seconds, not milliseconds.
     */
    public static void upload(Context context) {

        //请求服务器
        //上传参数
        String content = ParamsBuilder.create()
                .put("device", DeviceInfo.buildDeviceInfo(context))
                .put("timestamp", (int)(System.currentTimeMillis() / 1000))
                .build();

        HttpRequest request = HttpRequest.post("https://analytics.example/api/upload.php");
        request.setBody(PayloadEncoder.encode(content));
        // Both null arguments go to the dispatcher as they are, and this method keeps no handle on
        // the request, so its outcome is not observed here.
        RequestDispatcher.enqueue(request, null, null);

    }

}
