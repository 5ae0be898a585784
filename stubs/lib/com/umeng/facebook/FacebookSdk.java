// Stand-in for Umeng's FacebookSdk: nothing to set up, sign-in is local (see UMShareAPI).
package com.umeng.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
