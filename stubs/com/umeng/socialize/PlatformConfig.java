// Stand-in for Umeng share's PlatformConfig (written from the callers in src/main/java).
package com.umeng.socialize;

/**
 * App keys of the sign-in platforms. The sign-in service is not rebuilt, so the keys are not used.
 */
public class PlatformConfig {

    /**
     * Both setters here ignore their keys, while Umeng's PlatformConfig keeps them for that
     * platform's sign-in.
     */
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
