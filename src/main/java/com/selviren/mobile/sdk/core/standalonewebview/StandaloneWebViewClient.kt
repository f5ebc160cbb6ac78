/*
 * Bridges an Android WebView's navigation and chrome events to the SDK's listeners, analytics and
 * an optional merchant client that works in terms of a KlarnaStandaloneWebView. The outer class
 * holds every collaborator through WeakDelegate, and events arrive only through its two inner
 * objects, internalWebViewClient and internalChromeClient. Page start and finish events go to the
 * registered callbacks first (and, on finish, to commonSDKController), then to the superclass,
 * then to the merchant client with the standalone view in place of the raw WebView. Error, SSL,
 * renderer-loss and permission events are also logged as analytics events. History queries read a
 * separate historyWebView reference.
 */
package com.selviren.mobile.sdk.core.standalonewebview

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.annotation.RequiresApi

import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebView
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebViewClient
import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import app.platform.getSslErrorName
import app.platform.removeFromParent
import app.utils.WeakDelegate
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewClientCalledPayload
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import core.CommonSDKController

/**
 * The constructor arguments are kept only through WeakDelegate, but standaloneWebView.context is
 * read once at construction to build internalWebViewClient, so the standalone view must already
 * exist then.
 */
@Suppress("TooManyFunctions")
internal class StandaloneWebViewClient(
    standaloneWebView: KlarnaStandaloneWebView,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?,
    merchantClient: KlarnaStandaloneWebViewClient?,
    commonSDKController: CommonSDKController,
    permissionsController: PermissionsController?,
) {

    /**
     * Held weakly so this client never keeps its analytics, view, controller or merchant client
     * alive; each may read as null once collected.
     */
    private val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLoggerDelegate)

    /**
     * Every event sent from this class uses EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED; the
     * payload's method field is what tells the callbacks apart.
     */
    private fun analyticsEventBuilder(event: EventType) = LogEventMapper.fromEvent(event)

    private fun sendAnalyticsEvent(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        // If the logger has been collected, the event is dropped without any error.
        analyticsLoggerDelegate?.log(builder)
    }

    /** Sets the merchant's client that the page's callbacks are forwarded to. */
    fun setMerchantClient(client: KlarnaStandaloneWebViewClient?) {
        // The setter goes through WeakDelegate, so the client stays reachable only while the
        // caller keeps its own strong reference to it.
        merchantClient = client
    }

    /** Stops forwarding to the merchant's client. */
    fun clearMerchantClient() {
        merchantClient = null
    }

    /** How many pages the web view's history holds. */
    fun getHistoryCount(): Int = historyWebView?.copyBackForwardList()?.size ?: 0

    /** The URLs of the web view's history, oldest first. */
    fun getNavigationHistory(): Iterable<String?> = historyWebView?.copyBackForwardList()?.let { list ->
        (0 until list.size).map { list.getItemAtIndex(it)?.url }
    } ?: emptyList()

    /**
     * Only getHistoryCount and getNavigationHistory read this; while it reads as null they return
     * 0 and an empty list. Each of those calls copyBackForwardList anew, so two calls can disagree
     * if a navigation happens between them.
     */
    internal var historyWebView: WebView? by WeakDelegate()

    /** A weak reference to a [KlarnaStandaloneWebView] instance*/
    internal val standaloneWebView: KlarnaStandaloneWebView? by WeakDelegate(standaloneWebView)

    /** A weak reference to a [CommonSDKController] instance*/
    internal val commonSDKController: CommonSDKController? by WeakDelegate(commonSDKController)

    /** A weak reference to a [KlarnaStandaloneWebViewClient] instance*/
    internal var merchantClient: KlarnaStandaloneWebViewClient? by WeakDelegate(merchantClient)

    /** A weak reference to the [PermissionsController] that answers the page's permission requests */
    internal val permissionsController: PermissionsController? by WeakDelegate(permissionsController)

    /**
     * WebViewClient instance used internally by SDK
     */
    val internalWebViewClient = InternalStandaloneWebViewClient(standaloneWebView.context)

    /**
     * Also holds the last progress value that getProgress reports.
     */
    internal val internalChromeClient = InternalStandaloneWebViewChromeClient()

    /**
     * [LinkedHashSet] of [KlarnaWebViewCallback] callbacks
     */
    internal val callbacks = linkedSetOf<KlarnaWebViewCallback>()

    /**
     * The progress value of the web page loading.
     * It always returns a value between 0 to 100.
     */
    fun getProgress(): Int = internalChromeClient.progressValue

    /**
     * Internal WebViewClient used to capture events that occur during navigation in an embedded view
     * and perform actions accordingly
     */
    internal inner class InternalStandaloneWebViewClient(context: Context) : WebViewClient() {

        override fun onPageFinished(webView: WebView?, url: String?) {
            // The SDK controller and the callbacks run only for a non-null view; the callbacks run
            // in the order they were added, and the set keeps one entry per callback.
            webView?.let { view ->
                commonSDKController?.handlePageFinished(view)
                callbacks.forEach { callback ->
                    callback.onPageFinished(view)
                }
            }

            // Reading merchantClient once into the lambda parameter keeps one value for the whole
            // block; super still runs when it is null.
            merchantClient.let { merchantClient ->
                super.onPageFinished(webView, url)

                // A local copy of the weakly held view, so the null check and the use see the same
                // value.
                val standaloneWebView = standaloneWebView
                standaloneWebView?.let {
                    // The merchant receives the KlarnaStandaloneWebView rather than the raw
                    // WebView, and is skipped when that view has been collected.
                    merchantClient?.onPageFinished(it, url)
                }
            }
        }

        override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            merchantClient.let {
                // From API 23 the newer overload sends this event; its super calls this one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // A null description prints as the text null, giving an error text like "Error
                    // code: 0. Description: null".
                    sendAnalyticsEvent(
                        analyticsEventBuilder(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                            .addPayload(
                                StandaloneWebViewClientCalledPayload(
                                    method = "onReceivedError",
                                    url = failingUrl,
                                    error = "Error code: $errorCode. Description: $description"
                                )
                            )
                    )
                }
                // The merchant client is not told about this error; only analytics and super see
                // it.
                super.onReceivedError(webView, errorCode, description, failingUrl)
            }
        }

        override fun onReceivedError(
            webView: WebView?,
            webResourceRequest: WebResourceRequest?,
            webResourceError: WebResourceError?
        ) {
            // Logged on every API level, since the WebView calls this overload only from API 23
            // onward.
            merchantClient.let {
                // With a null webResourceError both the code and the description print as the text
                // null.
                sendAnalyticsEvent(
                    analyticsEventBuilder(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                        .addPayload(
                            StandaloneWebViewClientCalledPayload(
                                method = "onReceivedError",
                                url = webResourceRequest?.url?.toString(),
                                error = "Error code: ${webResourceError?.errorCode?.toString()}. Description: ${webResourceError?.description}"
                            )
                        )
                )
                super.onReceivedError(webView, webResourceRequest, webResourceError)
            }
        }

        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
            merchantClient.let {
                sendAnalyticsEvent(
                    analyticsEventBuilder(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                        .addPayload(
                            StandaloneWebViewClientCalledPayload(
                                method = "onReceivedSslError",
                                url = sslError?.url,
                                error = "Error code: ${sslError?.primaryError}. Description: ${sslError?.getSslErrorName()}"
                            )
                        )
                )
                // The base WebViewClient cancels the handler, so the page with the SSL error does
                // not go on loading; the merchant client is not called.
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
            }
        }

        override fun onReceivedHttpError(webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceResponse: WebResourceResponse?) {
            // HTTP errors are neither logged nor forwarded; only super sees them.
            merchantClient.let {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse)
            }
        }

        @RequiresApi(Build.VERSION_CODES.O)
        override fun onRenderProcessGone(webView: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            merchantClient.let {
                // The else branch can only run if this override is reached below API 26, which its
                // annotation rules out.
                val reason = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    "didCrash: ${detail?.didCrash()}, " +
                        "rendererPriorityAtExit: ${detail?.rendererPriorityAtExit()}"
                } else {
                    "onRenderProcessGone"
                }

                // Sent before the view is destroyed, because the payload reads the URL from
                // webView.
                sendAnalyticsEvent(
                    analyticsEventBuilder(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                        .addPayload(
                            StandaloneWebViewClientCalledPayload(
                                method = "onRenderProcessGone",
                                url = webView?.url,
                                error = reason
                            )
                        )
                )
                // Returning true tells WebView the loss of the renderer was handled, so the app
                // process is not killed with it. Super is not called and no merchant callback
                // runs. The WebView can no longer be used, so it is removed and destroyed.
                webView?.removeFromParent()
                webView?.destroy()
                return true
            }
        }

        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            merchantClient.let {
                // Super runs first and the check short-circuits: if super returns true the
                // merchant is never asked. The base class returns false, so the merchant decides,
                // and a null merchant gives false, letting the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(webView, url) ||
                    it?.shouldOverrideUrlLoading(standaloneWebView, url) ?: false
            }
        }

        @RequiresApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            merchantClient.let {
                // Same rule as the older overload, for request objects from API 24: super first,
                // then the merchant, with false when no merchant is set.
                return super.shouldOverrideUrlLoading(view, request) ||
                    it?.shouldOverrideUrlLoading(standaloneWebView, request) ?: false
            }
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            merchantClient.let {
                // Super runs before the merchant, and the merchant receives the standalone view,
                // which may be null if collected.
                super.doUpdateVisitedHistory(view, url, isReload)
                it?.doUpdateVisitedHistory(standaloneWebView, url, isReload)
            }
        }

        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            // The loop runs even for a null webView, but each call is then skipped, so no callback
            // sees a null view.
            callbacks.forEach {
                webView?.let { view ->
                    it.onPageStarted(view, url, favicon)
                }
            }
            // Callbacks have already seen the page start by this point; the merchant hears of it
            // last, after super.
            merchantClient.let { client ->
                super.onPageStarted(webView, url, favicon)

                val standaloneWebView = standaloneWebView
                standaloneWebView?.let {
                    client?.onPageStarted(it, url)
                }
            }
        }
    }

    internal inner class InternalStandaloneWebViewChromeClient : WebChromeClient() {

        /**
         * The progress value of the web page loading.
         * It always returns a value between 0 to 100.
         */
        var progressValue = 0
            /**
             * Written only by onProgressChanged.
             */
            private set

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Stored before forwarding, so getProgress already returns the new value while the
            // merchant handles the callback.
            progressValue = newProgress
            merchantClient.let {
                super.onProgressChanged(view, newProgress)

                // The merchant gets the progress only while the standalone view is reachable, but
                // progressValue is updated either way.
                standaloneWebView?.let { standaloneWebView ->
                    it?.onProgressChanged(standaloneWebView, newProgress)
                }
            }
        }

        /**
         * Requested resources are sent as one comma-joined string; the analytics event is sent
         * before the permissions controller or the merchant client can answer the request.
         */
        override fun onPermissionRequest(request: PermissionRequest?) {
            // Super is not called here. With resources VIDEO_CAPTURE and AUDIO_CAPTURE,
            // extraParams becomes
            // "android.webkit.resource.VIDEO_CAPTURE,android.webkit.resource.AUDIO_CAPTURE". A
            // null request logs url as the text null.
            merchantClient.let { client ->
                sendAnalyticsEvent(
                    analyticsEventBuilder(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED).addPayload(
                        StandaloneWebViewClientCalledPayload(
                            method = "onPermissionRequest",
                            url = request?.origin.toString(),
                            error = null,
                            extraParams = request?.resources?.joinToString(",")
                        )
                    )
                )
                // The permissions controller is offered the request first and is skipped for a
                // null request; the merchant is called afterwards, even with a null request.
                request?.let { permissionsController?.onPermissionRequest(it) }
                standaloneWebView?.let {
                    client?.onPermissionRequest(it, request)
                }
            }
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest?) {
            merchantClient.let { client ->
                sendAnalyticsEvent(
                    analyticsEventBuilder(EventType.STANDALONE_WEB_VIEW_CLIENT_CALLED).addPayload(
                        StandaloneWebViewClientCalledPayload(
                            method = "onPermissionRequestCanceled",
                            url = request?.origin.toString(),
                            error = null,
                            extraParams = request?.resources?.joinToString(",")
                        )
                    )
                )
                // Unlike onPermissionRequest, super is called here, and the permissions controller
                // is not told of the cancellation.
                super.onPermissionRequestCanceled(request)
                standaloneWebView?.let {
                    client?.onPermissionRequestCanceled(it, request)
                }
            }
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            merchantClient.let {
                // Super returns false, so the merchant decides; a true result means the callee has
                // taken over filePathCallback and must invoke it, while false or no merchant tells
                // the WebView no chooser is shown.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams) ||
                    it?.onShowFileChooser(standaloneWebView, filePathCallback, fileChooserParams) ?: false
            }
        }
    }
}
