package com.lanrenor.fit.utils;

public class HexUtil {

    /** Lowercase hex, two digits a byte, no separators. */
    public static String encodeHexStr(byte[] data) {
        String hex = CommAgreement.bytesToHexString(data);
        return hex == null ? "" : hex;
    }
}
