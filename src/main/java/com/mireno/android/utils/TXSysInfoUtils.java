/*
 * Reads facts from a Context: the status bar height from the platform's own dimen resource, the
 * display metrics, and the installed version name.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class TXSysInfoUtils {

    /** The status bar height in px, 0 when the system does not tell. */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such resource, hence the id > 0 test.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The app's versionName, "" when unknown. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package with no versionName gives null here, so it maps to "" like the not-found
            // case.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
