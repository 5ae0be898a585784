package com.mireno.android.utils;

import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request in place: adds "timestamp" (epoch seconds) and "sign", the lowercase hex MD5 of
 * the text params sorted by name as k=v joined with '&', followed by the app secret.
 */
public class TXSignUtil {

    private static final TXSignUtil INSTANCE = new TXSignUtil();

    public static TXSignUtil getInstance() {
        return INSTANCE;
    }

    /** debugEnv: the app's environment flag; when it is Boolean.TRUE the signed string is logged. */
    public void makeSign(String url, String method, RequestParams params, String appSecret, Object debugEnv) {
        if (params == null) return;
        params.remove("sign");
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params.getUrlParams()).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(appSecret);
        params.put("sign", md5(sb.toString()));
        if (Boolean.TRUE.equals(debugEnv)) TXDebug.log("sign " + method + " " + url + " ", sb.toString());
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
