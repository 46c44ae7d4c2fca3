// Stand-in for Umeng share's PlatformConfig: the app ids of the share platforms (the stand-in shares without them).
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
