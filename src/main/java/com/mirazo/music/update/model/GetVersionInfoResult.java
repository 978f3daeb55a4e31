/*
 * Holds a version-information response. fastjson maps the JSON object under the key versioninfo
 * onto Versioninfo. Each field takes its JSON key from its @JSONField name, e.g. versioncode fills
 * versionCode. The public field and the getter expose the same object.
 */
package com.mirazo.music.update.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotation.CacheDuration;

@JSONType
@CacheDuration
public class GetVersionInfoResult extends RequestResult {

      public Versioninfo getVersionInfo() {
            return versionInfo;
      }

      @JSONField(name="versioninfo")
      public Versioninfo versionInfo;

      @JSONType
      public static class Versioninfo {
            @JSONField(name="version")
            public String version;

            @JSONField(name="versioncode")
            public int versionCode;

            @JSONField(name="downurl")
            public String downUrl;

            @JSONField(name="whatisnew")
            public String whatIsNew;

            @JSONField(name="forceupdate")
            public boolean forceUpdate;

            @JSONField(name="md5")
            public String md5;

            /**
             * Unlike the all-lowercase keys above, this key keeps its camelCase spelling, so the
             * JSON must spell it the same way.
             */
            @JSONField(name="forceNotify")
            public boolean forceNotify;
      }
}
