// Stand-in for Umeng's UMConfigure (the app also looks it up by this name): there is no Umeng service to set up.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
