// Stand-in for Umeng's PlatformConfig: WeChat keys are not used, sign-in is local (see UMShareAPI).
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }
}
