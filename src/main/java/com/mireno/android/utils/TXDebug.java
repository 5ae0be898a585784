package com.mireno.android.utils;

import android.util.Log;

public class TXDebug {

    public static void log(String tag, String msg) {
        Log.d("TXDebug", tag + msg);
    }
}
