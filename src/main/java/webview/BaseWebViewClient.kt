package webview

import android.webkit.WebViewClient

/**
 * Base of the SDK's web view clients; [component] is the part of the SDK the web view belongs to.
 */
internal open class BaseWebViewClient(val component: Any?) : WebViewClient()
