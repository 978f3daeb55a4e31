/*
 * Groups three empty fastjson-typed nested classes (item, snippet and content details) under a
 * class with no fields of its own.
 */
package com.mirazo.youtube.module;

import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class YouTubeVideoInfo {

      @JSONType
      public static class YouTubeItem {

      }

      @JSONType
      public static class YouTubeItemSnippet {

      }

      @JSONType
      public static class YouTubeContentDetails {

      }
}
