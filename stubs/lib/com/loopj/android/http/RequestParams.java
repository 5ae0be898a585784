/*
 * Stand-in for loopj android-async-http's RequestParams (the served jars keep getParamString()
 * protected). Holds the text fields and file parts of one request; the framework's TXHttpUtil sends
 * them itself.
 */
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) urlParams.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) throw new FileNotFoundException(String.valueOf(file));
        fileParams.put(key, file);
    }

    public void remove(String key) {
        urlParams.remove(key);
        fileParams.remove(key);
    }

    /** The text fields, in the order they were put. */
    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    /** The file parts, in the order they were put; a request with any is sent as multipart. */
    public Map<String, File> getFileParams() {
        return fileParams;
    }

    /** The text fields URL-encoded as k=v&amp;k2=v2. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
