package com.mireno.android.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TXStringUtils {

    /** value rounded half-up to scale decimals; NaN and infinities pass unchanged. */
    public static double numberFormat(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
