package web

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import analytics.AnalyticsLoggerDelegate
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import app.platform.UrlIntentResolver
import app.platform.evaluateScript
import app.platform.loadAllowedUrl
import app.platform.openUriWithFallbacks
import app.platform.removeFromParent
import app.utils.DocsViewerUrl
import app.utils.WeakDelegate
import app.utils.WebViewUtils
import bridge.params.parseHideOnUrls
import bridge.payload.WebViewPayload
import java.lang.ref.WeakReference
import logging.error
import logging.info
import natives.models.SDKWebViewType
import webview.BaseWebViewClient

internal class InternalBrowserViewModel(internal val params: Map<String, Any?>, private val listenerRef: WeakReference<AnalyticsLoggerDelegate>?) : BaseWebViewClient(null) {

    internal val allowedUrls = mutableListOf<String>()

    internal var needsHistoryClear = false

    internal fun normalizeUrl(url: String, urlsNotToRedirect: Collection<String>? = null): String? {
        // Prepare allowed urls
        if (urlsNotToRedirect != null) {
            allowedUrls.clear()
            allowedUrls.addAll(urlsNotToRedirect)
        }

        // Protocol-relative urls get the https: scheme
        val wellFormedUrl = if (!url.startsWith("//")) url else "https:$url"

        // Return same url unless it points to a PDF
        return if (!wellFormedUrl.endsWith(".pdf")) {
            wellFormedUrl
        } else {
            // Else, wrap the URL with a Docs Viewer URL.
            DocsViewerUrl.buildViewerUrl(wellFormedUrl)
        }
    }

    interface Contract {
        fun onFallback()
        fun onNavigationState(canGoForward: Boolean, canGoBack: Boolean)
        fun onSecurityChanged(secure: Boolean, domain: String?)
        fun onUrlBlocked(url: String)
        fun onLoadError(url: String)
        fun onPageLoaded(url: String?)
        fun onLoadingChanged(loading: Boolean)
    }

    internal var contract: Contract? by WeakDelegate()

    fun logEvent(event: AnalyticsEvent.AnalyticsEventBuilder) {
        listenerRef?.get()?.logEvent(event)
    }

    private fun tryOpenInApp(view: WebView?, url: String): Boolean {
        // BankID urls get their redirect value replaced before they are opened
        val safeUrl = if (url.startsWith("bankid://") && url.contains("redirect=")) {
            url.replaceAfter("redirect=", "null")
        } else url

        if (view == null) return false
        val context = view.context ?: return false
        return context.openUriWithFallbacks(
            uriString = safeUrl,
            mimeType = null,
            webView = view,
            appNotFoundError = "internalBrowserAppNotFoundError",
            uriSyntaxError = "internalBrowserUriSyntaxError",
            analyticsLoggerDelegate = listenerRef?.get(),
            listener = object : UrlIntentResolver.UrlResolveListener {
                override fun onExternalAppOpened() {
                    contract?.onFallback()
                }

                override fun onFallbackUrl(fallbackUrl: String) {
                    // No action
                }
            }
        )
    }

    override fun onReceivedError(view: WebView?, request: android.webkit.WebResourceRequest?, error: android.webkit.WebResourceError?) {
        super.onReceivedError(view, request, error)
        info("WebViewClient received an error: code: ${error?.errorCode}, description: ${error?.description}")
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        // Will handle only in case of attempting to open an app
        if (!failingUrl.startsWith("http") && tryOpenInApp(view, failingUrl)) return

        // Report the load error otherwise.
        contract?.onLoadError(failingUrl)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        contract?.onLoadingChanged(true)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        // Pass the browser info to the web view
        WebViewUtils.injectInfo(view, params["browser_info"] as String?)
        contract?.onPageLoaded(url)
        url?.let { contract?.onSecurityChanged(it.startsWith("https://"), android.net.Uri.parse(it).host.orEmpty()) }
        if (needsHistoryClear) {
            needsHistoryClear = false
            view.clearHistory()
        }
        contract?.onNavigationState(view.canGoForward(), view.canGoBack())
        contract?.onLoadingChanged(false)
        try {
            view.evaluateScript("javascript:(function(){ window.print = function(){ window.KLARNA_PRINT.print();}})();")
        } catch (error: Throwable) {
            error(error.message ?: "Unknown Error")
        }
    }

    override fun onRenderProcessGone(view: WebView?, detail: android.webkit.RenderProcessGoneDetail?): Boolean {
        val message = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            "WebViewClient received render process gone: didCrash: ${detail?.didCrash()}, rendererPriorityAtExit: ${detail?.rendererPriorityAtExit()}"
        else
            "WebViewClient received render process gone"

        info(message)
        logEvent(
            LogEventMapper.eventWithMessage("internalBrowserRenderProcessFailed", message).addWebView(view)
        )
        // The WebView can no longer be used, so it is removed and destroyed.
        view?.removeFromParent()
        view?.destroy()
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return shouldOverrideUrlLoading(view, request?.url?.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null) return false

        // Block URLs that are not supported.
        if (!UrlIntentResolver.isSupportedUri(url)) {
            val message = "InternalBrowserViewModel shouldOverrideUrlLoading: URL \"$url\" is unsafe"
            error(message)

            // Report invalid URL error.
            logEvent(
                LogEventMapper.eventWithMessage("internalBrowserRejectedUnsecureUrl", message)
                    .addExtraPair("url" to url)
                    .addPayload(WebViewPayload.create(view, SDKWebViewType.INTERNAL_BROWSER))
            )

            // Notify listener that an invalid URL was blocked.
            contract?.onUrlBlocked(url)

            // Return true to cancel URL loading.
            return true
        }

        if (allowedUrls.contains(url)) {
            return false
        }

        // Notify the observable if the URL is one of the hide-on URLs.
        notifyHideOnUrl(url)

        // We need a scheme for further processing, so we'll append https: if not present
        val wellFormedUrl = if (!url.startsWith("//")) url else "https:$url"

        // Check if URL should be opened by an external (i.e. system) app
        if (listOf("tel:", "sms:", "smsto:", "mms:", "mmsto:").any { wellFormedUrl.startsWith(it) }) {
            if (view != null) {
                val context = view.context
                if (context != null && context.openUriWithFallbacks(
                        uriString = wellFormedUrl,
                        mimeType = null,
                        webView = view,
                        appNotFoundError = "internalBrowserAppNotFoundError",
                        uriSyntaxError = "internalBrowserUriSyntaxError",
                        analyticsLoggerDelegate = listenerRef?.get()
                    )
                ) {
                    return true
                }
            }
            return false
        }

        // Allow local files to be loaded.
        if (wellFormedUrl.startsWith("file")) {
            return false
        }

        // If URL is not an HTTP/HTTPS URL, we try to open it in an external app.
        if (!wellFormedUrl.startsWith("http")) {
            if (tryOpenInApp(view, wellFormedUrl)) return true
        }

        // Try to open PDFs in an external app, else load them through the Docs Viewer.
        if (wellFormedUrl.endsWith(".pdf")) {
            if (view != null) {
                val context = view.context
                if (context != null && context.openUriWithFallbacks(
                        uriString = wellFormedUrl,
                        mimeType = null,
                        webView = view,
                        appNotFoundError = "separateFullscreenAppNotFoundError",
                        uriSyntaxError = "separateFullscreenUriSyntaxError",
                        analyticsLoggerDelegate = listenerRef?.get()
                    )
                ) {
                    return true
                }
            }

            val docsViewerUrl = DocsViewerUrl.buildViewerUrl(wellFormedUrl)
            view?.loadAllowedUrl(docsViewerUrl)

            return true
        }

        return false
    }

    /**
     * Helper function which checks for 'hideOnUrl' to notify the internal browser observable.
     */
    private fun notifyHideOnUrl(url: String) {
        // Remove trailing slash to match against.
        val wellFormedUrl = url.removeSuffix("/")

        // Retrieve list of hide on URL from params.
        val hideOnUrls = hiddenUrls
        // Notify Observable if the URL requests close of Internal Browser.
        if (hideOnUrls.isNotEmpty() && hideOnUrls.contains(wellFormedUrl)) {
            observable?.reportUrlEvent("hideOnUrl", wellFormedUrl)
        }
    }

    /**
     * A list of URLs which once loaded, closes the InternalBrowser.
     */
    private val hiddenUrls: List<String>
        get() = params.parseHideOnUrls().map { it.removeSuffix("/") }

    /**
     * A delegated property which holds the event observable for internal browser.
     */
    private var observable: InternalBrowserObservable? by WeakDelegate(InternalBrowserObservable.instance)
}
