package app.platform

import android.webkit.ValueCallback
import android.webkit.WebView
import logging.verbose

fun WebView.evaluateScript(script: String, callback: ValueCallback<String>? = null) {
    verbose("WebView.evaluateJavascript(script, valueCallback)")
    this.evaluateJavascript(script, callback)
}

fun WebView.isBlankUrl(): Boolean {
    return this.url.isNullOrBlank()
}

/**
 * Validates the base URL before loading the data into the WebView.
 *
 * @return false if the base URL isn't supported and nothing was loaded
 */
internal fun WebView.loadDataWithBaseUrl(
    baseUrl: String?,
    data: String,
    mimeType: String?,
    encoding: String?,
    historyUrl: String?,
): Boolean {
    // A null base URL skips validation. A non-null one that isSupportedUri rejects returns false
    // before anything is loaded.
    if (baseUrl != null && !UrlIntentResolver.isSupportedUri(baseUrl)) return false
    com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop.loadDataWithBaseURL(this, baseUrl, data, mimeType, encoding, historyUrl)
    loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    return true
}

/**
 * Returns false without loading anything when isSupportedUri rejects the URL.
 */
internal fun WebView.loadAllowedUrl(url: String): Boolean {
    if (UrlIntentResolver.isSupportedUri(url)) {
        com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop.loadUrl(this, url)
        loadUrl(url)
        return true
    }
    return false
}
