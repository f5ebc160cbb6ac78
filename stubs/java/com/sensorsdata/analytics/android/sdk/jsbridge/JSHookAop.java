// Stand-in for the analytics AOP library (not served here): the hooks its weaver puts into the app; they record nothing.
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.webkit.WebView;
import java.util.Map;

/** Called just before the web view loads; the load itself is the caller's. */
public class JSHookAop {
    public static void loadUrl(WebView webView, String url) {
    }

    public static void loadUrl(WebView webView, String url, Map<String, String> additionalHttpHeaders) {
    }

    public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    }
}
