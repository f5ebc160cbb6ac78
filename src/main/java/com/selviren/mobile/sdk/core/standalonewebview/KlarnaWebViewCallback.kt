package com.selviren.mobile.sdk.core.standalonewebview

import android.graphics.Bitmap
import android.webkit.WebView

/** Told when a page of a standalone web view starts and finishes loading. */
internal interface KlarnaWebViewCallback {
    fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?)

    fun onPageFinished(view: WebView)
}
