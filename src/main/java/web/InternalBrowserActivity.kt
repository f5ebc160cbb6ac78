package web

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import app.platform.loadAllowedUrl
import java.lang.ref.WeakReference

/**
 * The internal browser's screen: one web view whose navigation [InternalBrowserViewModel] decides.
 * The page's window.print() reaches the system's print service through [WebViewPrinter].
 */
internal class InternalBrowserActivity : Activity(), InternalBrowserViewModel.Contract {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        val params = mapOf("url" to url, "hideOnUrls" to intent.getStringExtra(EXTRA_HIDE_ON_URLS))
        val viewModel = InternalBrowserViewModel(params, null)
        viewModel.contract = this
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = viewModel
        webView.addJavascriptInterface(WebViewPrinter(webView), "KLARNA_PRINT")
        setContentView(webView)
        current = WeakReference(this)
        viewModel.normalizeUrl(url.orEmpty())?.let { webView.loadAllowedUrl(it) }
    }

    override fun onDestroy() {
        if (current?.get() == this) current = null
        webView.destroy()
        super.onDestroy()
    }

    override fun onFallback() = finish()

    override fun onNavigationState(canGoForward: Boolean, canGoBack: Boolean) {}

    override fun onSecurityChanged(secure: Boolean, domain: String?) {}

    override fun onUrlBlocked(url: String) {}

    override fun onLoadError(url: String) {}

    override fun onPageLoaded(url: String?) {}

    override fun onLoadingChanged(loading: Boolean) {}

    companion object {
        const val EXTRA_URL = "msdk_internal_browser_url"
        const val EXTRA_HIDE_ON_URLS = "msdk_internal_browser_hide_on_urls"

        /** The screen that is open now, if any. */
        var current: WeakReference<InternalBrowserActivity>? = null
            private set
    }
}
