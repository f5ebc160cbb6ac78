// Stand-in for the network-monitoring agent (not served here): its hooks do the call they replace and measure nothing.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import java.util.Map;

public class NBSWebLoadInstrument {
    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public static void loadUrl(WebView webView, String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
