package com.selviren.mobile.sdk.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import integration.Integration

/**
 * The web view the SDK shows its pages in: JavaScript and DOM storage on, as the pages' message
 * bridge needs.
 */
@SuppressLint("SetJavaScriptEnabled")
internal open class KlarnaWebView(context: Context, val integration: Integration?) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
