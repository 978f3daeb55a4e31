/*
 * Declares a fastjson-typed RequestResult with an empty nested YoutubeIdItem type; neither class
 * has fields.
 */
package com.mirazo.youtube.module;

import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class GetYouTubeIdsResult extends RequestResult{

      @JSONType
      public static class YoutubeIdItem {

      }
}
