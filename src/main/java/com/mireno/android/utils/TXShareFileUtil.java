/*
 * Reads and writes string and boolean settings in one private SharedPreferences file,
 * "tx_share_file", through a single shared instance. Each call looks the file up through
 * AbsApplication's context, so that context must be set before first use. Writes use apply(), so
 * reads see them at once while the disk write happens in the background.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mireno.android.AbsApplication;

/**
 * The app's settings in one SharedPreferences file. Keys are used exactly as given.
 */
public class TXShareFileUtil {

    private static final TXShareFileUtil INSTANCE = new TXShareFileUtil();

    public static TXShareFileUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AbsApplication.getAppContext().getSharedPreferences("tx_share_file", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        // Removing the key means a later getString returns the caller's defValue.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
