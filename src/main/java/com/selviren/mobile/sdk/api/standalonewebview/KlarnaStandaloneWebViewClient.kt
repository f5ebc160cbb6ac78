package com.selviren.mobile.sdk.api.standalonewebview

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest

/**
 * The merchant's listener for what happens in a [KlarnaStandaloneWebView]'s page. Returning true
 * from the shouldOverrideUrlLoading and onShowFileChooser methods means the merchant handles it.
 */
interface KlarnaStandaloneWebViewClient {
    fun shouldOverrideUrlLoading(view: KlarnaStandaloneWebView?, url: String?): Boolean = false

    fun shouldOverrideUrlLoading(view: KlarnaStandaloneWebView?, request: WebResourceRequest?): Boolean = false

    fun doUpdateVisitedHistory(view: KlarnaStandaloneWebView?, url: String?, isReload: Boolean) {}

    fun onPageStarted(view: KlarnaStandaloneWebView, url: String?) {}

    fun onPageFinished(view: KlarnaStandaloneWebView, url: String?) {}

    fun onProgressChanged(view: KlarnaStandaloneWebView, progress: Int) {}

    fun onPermissionRequest(view: KlarnaStandaloneWebView, request: PermissionRequest?) {}

    fun onPermissionRequestCanceled(view: KlarnaStandaloneWebView, request: PermissionRequest?) {}

    fun onShowFileChooser(
        view: KlarnaStandaloneWebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean = false
}
