package com.selviren.mobile.sdk.core.natives

import android.webkit.WebView
import app.core.ComponentsContract
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebView
import java.lang.ref.WeakReference

/** The views a standalone web view's page messages act on. */
internal class StandaloneWebViewComponents(
    val standaloneWebView: WeakReference<KlarnaStandaloneWebView>,
    override val webView: WeakReference<WebView?>
) : ComponentsContract
