/*
 * Exposes one method to WebView JavaScript. It ignores its argument and always returns a fixed
 * greeting string.
 */
package com.lanrenor.fit.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {

    Context context;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String showInfoFromJs(String name)  {
        return "I'M FROM ANDROID!!!";
    }
}
