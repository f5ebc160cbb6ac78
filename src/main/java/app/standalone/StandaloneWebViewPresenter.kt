/*
 * Receives the internal WebView's page and Chrome callbacks, passes the ones shown here to the
 * merchant's standalone web view client with the wrapping standalone view in place of the internal
 * WebView, logs selected ones as analytics events, and then defers to the base implementations.
 * The manager builds one presenter, binds its webViewClient and chromeClient to the WebView, and
 * may swap merchantClient later. Container, standalone view, merchant client and controller are
 * read through WeakDelegate-backed nullable properties, so a null one turns that step into a
 * no-op. ChromeClient also keeps the latest load progress for the manager.
 */
package app.standalone

import analytics.EventType
import analyticsevents.LogEventMapper
import core.CommonSDKController
import app.utils.WeakDelegate
import browser.messages.StandaloneWebViewDependencyContainer
import payload.WebViewClientCallPayload
import platform.getSslErrorName
import webview.WebChromeClientImpl
import webview.WebViewClientImpl
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.platform.removeFromParent
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebView
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebViewClient

internal class StandaloneWebViewPresenter(
    dependencyContainer: StandaloneWebViewDependencyContainer,
    standaloneWebView: KlarnaStandaloneWebView,
    merchantClient: KlarnaStandaloneWebViewClient?,
    commonSDKController: CommonSDKController,
) {
    private val dependencyContainer: StandaloneWebViewDependencyContainer? by WeakDelegate(dependencyContainer)
    internal val standaloneWebView: KlarnaStandaloneWebView? by WeakDelegate(standaloneWebView)

    // Held weakly and read on the WebView callbacks below.
    internal var merchantClient: KlarnaStandaloneWebViewClient? by WeakDelegate(merchantClient)
    internal val commonSDKController: CommonSDKController? by WeakDelegate(commonSDKController)

    /**
     * Created once per presenter; as inner classes they read merchantClient at each callback, so a
     * client set later is used without rebinding.
     */
    val webViewClient = WebClient()
    val chromeClient = ChromeClient()

    /**
     * Exposed to callers only as a copy through the manager's getListeners.
     */
    val listeners = mutableSetOf<Any>()

    /**
     * Forwarding is skipped when the standalone view has been cleared, except in
     * doUpdateVisitedHistory, which passes it on even when null.
     */
    inner class WebClient : WebViewClientImpl(dependencyContainer) {
        override fun onPageFinished(
            view: WebView?,
            url: String?,
        ) {
            // The controller is told the page finished before the merchant client, and only when
            // the callback supplied a WebView.
            if (view != null) {
                commonSDKController?.handlePageFinished(view)
            }
            standaloneWebView?.let { merchantClient?.onPageFinished(it, url) }
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(
            view: WebView?,
            urlString: String?,
            favicon: Bitmap?,
        ) {
            // The merchant client hears of the page start before the base class handles it.
            standaloneWebView?.let { merchantClient?.onPageStarted(it, urlString) }
            super.onPageStarted(view, urlString, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?,
        ) {
            merchantClient
            // From API 23 the resource-request overload sends this event; its super calls this one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Since the newer overload's super calls this one, this check keeps each error on
                // API 23 and later to a single event.
                dependencyContainer?.analyticsManager?.sendEvent(
                    LogEventMapper
                        .fromEvent(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                        .addPayload(
                            WebViewClientCallPayload(
                                "onReceivedError",
                                failingUrl,
                                "Error code: $errorCode. Description: $description",
                            ),
                        ),
                )
            }
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            merchantClient
            // Logged on every API level; with a null request or error, the URL is null and the
            // missing code or description appears as null in the text.
            dependencyContainer?.analyticsManager?.sendEvent(
                LogEventMapper
                    .fromEvent(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .addPayload(
                        WebViewClientCallPayload(
                            "onReceivedError",
                            request?.url?.toString(),
                            "Error code: ${error?.errorCode}. Description: ${error?.description}",
                        ),
                    ),
            )
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?,
        ) {
            merchantClient
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onRenderProcessGone(
            view: WebView?,
            detail: RenderProcessGoneDetail?,
        ): Boolean {
            merchantClient
            // RenderProcessGoneDetail is read only on O and later, while older builds log just the
            // method name; for example, a crashed renderer on O logs didCrash: true.
            val isPreO = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
            val monitor =
                if (isPreO) {
                    "onRenderProcessGone"
                } else {
                    "didCrash: ${detail?.didCrash()}, rendererPriorityAtExit: ${detail?.rendererPriorityAtExit()}"
                }

            dependencyContainer?.analyticsManager?.sendEvent(
                LogEventMapper
                    .fromEvent(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .addPayload(WebViewClientCallPayload("onRenderProcessGone", view?.url, monitor)),
            )
            // Returning true tells WebView that the app handled the renderer loss, so the app
            // process is not killed. The base class is not called. The affected WebView is
            // removed from its parent and destroyed, as it can no longer be used.
            view?.removeFromParent()
            view?.destroy()
            return true
        }

        override fun doUpdateVisitedHistory(
            view: WebView?,
            url: String?,
            isReload: Boolean,
        ) {
            // standaloneWebView is passed as is, so the merchant client may receive null here.
            merchantClient?.doUpdateVisitedHistory(standaloneWebView, url, isReload)
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            urlString: String?,
        ): Boolean {
            // The base class is asked first and the merchant client only when it returns false, a
            // missing client counting as false; for example, base false and merchant true gives
            // true, while base true skips the merchant.
            return super.shouldOverrideUrlLoading(view, urlString) ||
                merchantClient?.shouldOverrideUrlLoading(standaloneWebView, urlString) == true
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?,
        ): Boolean {
            // Same order as the String overload, for the WebResourceRequest form.
            return super.shouldOverrideUrlLoading(view, request) ||
                merchantClient?.shouldOverrideUrlLoading(standaloneWebView, request) == true
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            e: SslError?,
        ) {
            merchantClient

            // Logs the primary error code and its name from getSslErrorName; what happens to the
            // handler is left to the base class.
            dependencyContainer?.analyticsManager?.sendEvent(
                LogEventMapper
                    .fromEvent(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .addPayload(
                        WebViewClientCallPayload(
                            "onReceivedSslError",
                            e?.url,
                            "Error code: ${e?.primaryError}. Description: ${e?.getSslErrorName()}",
                        ),
                    ),
            )
            super.onReceivedSslError(view, handler, e)
        }
    }

    inner class ChromeClient : WebChromeClientImpl(dependencyContainer) {
        /**
         * Last value from onProgressChanged, read by the manager's getProgress.
         */
        var progress: Int = 0

        override fun onProgressChanged(
            view: WebView?,
            newProgress: Int,
        ) {
            // Stored before forwarding, so getProgress already returns the new value while the
            // merchant client and base class run.
            progress = newProgress
            standaloneWebView?.let { merchantClient?.onProgressChanged(it, newProgress) }
            super.onProgressChanged(view, newProgress)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?,
        ): Boolean {
            // The base class goes first, and the merchant client is offered the chooser only when
            // the base returns false; a missing client yields false.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams) ||
                merchantClient?.onShowFileChooser(standaloneWebView, filePathCallback, fileChooserParams) == true
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            // With a null request the origin is logged as the text null, since toString is called
            // on a null receiver.
            dependencyContainer?.analyticsManager?.sendEvent(
                LogEventMapper
                    .fromEvent(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .addPayload(
                        WebViewClientCallPayload("onPermissionRequest", request?.origin.toString(), null, request?.resources?.joinToString(",")),
                    ),
            )
            standaloneWebView?.let { merchantClient?.onPermissionRequest(it, request) }
            // Granting or denying is left to the base class.
            super.onPermissionRequest(request)
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest?) {
            // Logged and forwarded like onPermissionRequest, again before the base class runs.
            dependencyContainer?.analyticsManager?.sendEvent(
                LogEventMapper
                    .fromEvent(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .addPayload(
                        WebViewClientCallPayload("onPermissionRequestCanceled", request?.origin.toString(), null, request?.resources?.joinToString(",")),
                    ),
            )

            standaloneWebView?.let { merchantClient?.onPermissionRequestCanceled(it, request) }
            super.onPermissionRequestCanceled(request)
        }
    }
}
