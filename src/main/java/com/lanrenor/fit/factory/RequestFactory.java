package com.lanrenor.fit.factory;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the request factories: setters collect the wire fields (snake_case, as the back end
 * names them) and files; create() carries all of them whatever order they were set in.
 */
public abstract class RequestFactory {

    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    protected void put(String name, String value) {
        if (value != null) fields.put(name, value);
    }

    protected void putFile(String name, File file) {
        if (file != null) files.put(name, file);
    }

    public void setUserCode(String userCode) {
        put("user_code", userCode);
    }

    /** The url with the text fields appended to its query (joined with '&' when it has one). */
    public String getUrlWithQueryString(String url) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> e : fields.entrySet()) params.put(e.getKey(), e.getValue());
        String query = params.getParamString();
        if (query.isEmpty()) return url;
        if (url.indexOf('?') < 0) return url + "?" + query;
        return url + (url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
    }

    public RequestParams create() {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> e : fields.entrySet()) params.put(e.getKey(), e.getValue());
        for (Map.Entry<String, File> e : files.entrySet()) {
            try {
                params.put(e.getKey(), e.getValue());
            } catch (FileNotFoundException ignored) {
                // a missing file is left out; the server answers that the part is missing
            }
        }
        return params;
    }
}
