/*
 * Converts dp to pixels; adding 0.5 rounds, so 1.5 dp at density 1.5 gives 2.
 */
package com.lanrenor.fit.utils;

import android.content.Context;

public class AndroidUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
