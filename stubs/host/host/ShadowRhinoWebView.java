package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host stand-in for the WebView's JavaScript engine: loadUrl("file:///android_asset/X") runs X's
 * inline scripts in Mozilla Rhino (interpreted), one scope per WebView; evaluateJavascript runs
 * in that scope and hands the JSON-encoded result to the callback on the main looper, as a real
 * WebView does (a string "ab" arrives as "\"ab\"", undefined and errors as "null").
 */
@Implements(WebView.class)
public class ShadowRhinoWebView extends ShadowWebView {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final Pattern SCRIPT =
            Pattern.compile("<script\\b[^>]*>(.*?)</script\\s*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private Scriptable scope;

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, headers); // loadUrl(String) delegates here too
        if (url != null && url.startsWith(ASSET_PREFIX)) {
            scope = null;
            Matcher m = SCRIPT.matcher(readAsset(url.substring(ASSET_PREFIX.length())));
            while (m.find()) {
                eval(m.group(1));
            }
        }
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        String json = toJson(eval(script));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(json));
        }
    }

    // "javascript:f()" is valid JavaScript too (a label), so callers' prefixes need no stripping.
    private Object eval(String js) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            if (scope == null) {
                scope = cx.initStandardObjects();
            }
            return cx.evaluateString(scope, js, "webview", 1, null);
        } catch (RhinoException e) {
            System.err.println("[ShadowRhinoWebView] " + e.details() + " at " + e.lineSource());
            return Undefined.instance;
        } finally {
            Context.exit();
        }
    }

    private String toJson(Object v) {
        if (v == null || v instanceof Undefined) {
            return "null";
        }
        Context cx = Context.enter();
        try {
            Object s = NativeJSON.stringify(cx, scope, v, null, null);
            // Chromium also escapes '<', U+2028 and U+2029.
            return s instanceof String
                    ? ((String) s).replace("<", "\\u003C").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                    : "null";
        } finally {
            Context.exit();
        }
    }

    private static String readAsset(String path) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("asset not found: " + path, e);
        }
    }
}
