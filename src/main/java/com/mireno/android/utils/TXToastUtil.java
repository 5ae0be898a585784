package com.mireno.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.mireno.android.AbsApplication;

/**
 * Short toasts from any thread; a new message replaces the one showing.
 */
public class TXToastUtil {

    private static final TXToastUtil INSTANCE = new TXToastUtil();

    private Toast mToast;

    public static TXToastUtil getInstance() {
        return INSTANCE;
    }

    /** Ignores null or empty messages. */
    public void showMessage(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showMessage(msg));
            return;
        }
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(AbsApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
