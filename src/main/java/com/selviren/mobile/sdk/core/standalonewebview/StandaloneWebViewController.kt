package com.selviren.mobile.sdk.core.standalonewebview

import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import android.app.Activity
import android.content.Context
import android.webkit.DownloadListener
import android.webkit.WebView
import app.bridge.handlers.ApiFeaturesHandler
import app.bridge.handlers.ComponentStatusHandler
import app.bridge.handlers.ExperimentsHandler
import app.bridge.handlers.ExternalAppHandler
import app.bridge.handlers.ExternalBrowserHandler
import app.bridge.handlers.FocusScrollHandler
import app.bridge.handlers.HandshakeDelegate
import app.bridge.handlers.HttpRequestHandler
import app.bridge.handlers.LoggingFullscreenDelegate
import app.bridge.handlers.MerchantMessageDelegate
import app.bridge.handlers.ShareFileHandler
import app.integration.IntegrationFactory
import app.platform.PermissionRequester
import app.platform.UrlIntentResolver
import app.platform.getActivity
import app.utils.WeakDelegate
import bridge.payload.WebViewPayload
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebView
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebViewClient
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.LoadURLMethod
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewNavigationLoadHTMLPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewNavigationLoadURLPayload
import com.selviren.mobile.sdk.core.natives.StandaloneWebViewComponents
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsHandler
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import core.CommonSDKController
import datastorage.DataStorageFactory
import fullscreen.SeparateFullscreen
import integration.Integration
import integration.IntegrationIdentifiers
import ixravex.AuthenticationBrowserController
import logging.error
import natives.models.SDKWebViewType
import telvivel.TelviVelController
import web.InternalBrowserController
import java.lang.ref.WeakReference

/**
 * Controller responsible for handling the standalone WebView.
 * This is used to set the WebViewClient, inject the JS bridge and handle the callbacks.
 *
 * @param standaloneWebView the standalone WebView component.
 * @param merchantClient the merchant's WebViewClient.
 */
@NBSInstrumented
internal class StandaloneWebViewController(standaloneWebView: KlarnaStandaloneWebView, merchantClient: KlarnaStandaloneWebViewClient?) :
    PermissionsHandler {

    val klarnaComponent: KlarnaComponent? by WeakDelegate(standaloneWebView)

    val bridgeHandlerNames: List<String> = listOf("KlarnaNativeHookMessageHandler", "__KlarnaInAppSDKInfoGetter")

    /** The services the page's handlers share (analytics, configuration, network, experiments). */
    internal val dependencyContainer = IntegrationFactory.createIntegration(
        Integration.StandaloneWebview, IntegrationIdentifiers.create(), standaloneWebView
    )

    /** The page's native handlers and the parts that give it its action messages. */
    internal val nativeFunctionHandlers = listOf(
        ApiFeaturesHandler(dependencyContainer),
        ComponentStatusHandler(dependencyContainer.analyticsLoggerDelegate),
        ExperimentsHandler(dependencyContainer),
        ExternalAppHandler(dependencyContainer.analyticsLoggerDelegate),
        ShareFileHandler(dependencyContainer.analyticsLoggerDelegate),
        ExternalBrowserHandler(),
        FocusScrollHandler(),
        HandshakeDelegate(dependencyContainer),
        HttpRequestHandler(dependencyContainer),
        MerchantMessageDelegate(null, dependencyContainer),
        LoggingFullscreenDelegate(false, dependencyContainer.analyticsLoggerDelegate)
    )

    internal val sdkController: CommonSDKController = CommonSDKController(dependencyContainer)

    internal val components = listOf(
        InternalBrowserController(dependencyContainer),
        TelviVelController(dependencyContainer),
        AuthenticationBrowserController(dependencyContainer),
        DataStorageFactory.createDataStorage(false, dependencyContainer),
        SeparateFullscreen(sdkController.nativeController, dependencyContainer)
    )

    /**
     * Controller of the permissions.
     */
    internal val permissionsController: PermissionsController = PermissionsController()

    internal var webView: WebView? = KlarnaWebView(standaloneWebView.context, Integration.StandaloneWebview)

    private fun sendAnalyticsEvent(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        dependencyContainer.analyticsLoggerDelegate.log(builder)
    }

    internal val webViewClient: StandaloneWebViewClient

    /**
     * Set the standalone WebView's background color.
     */
    fun setBackgroundColor(color: Int) {
        // No-op when webView is null.
        webView?.setBackgroundColor(color)
    }

    /**
     * Checks if the Context and Activity are not null.
     */
    override fun canHandlePermissions(): Boolean {
        // Both are required. A Context without an Activity is not enough to request permissions.
        return context != null && getActivity() != null
    }

    /**
     * Get the Context from the klarnaComponent.
     */
    val context: Context?
        get() {
            // klarnaComponent is held weakly, so this becomes null once the standalone view has
            // been collected or is not a KlarnaStandaloneWebView.
            return (klarnaComponent as? KlarnaStandaloneWebView)?.context
        }

    /**
     * Get the Activity from the klarnaComponent.
     */
    fun getActivity(): Activity? {
        return (klarnaComponent as? KlarnaStandaloneWebView)?.getActivity()
    }

    /**
     * Set WebViewClient from the merchant to be injected in @KlarnaStandaloneWebViewClient
     */
    fun setMerchantClient(merchantClient: KlarnaStandaloneWebViewClient?) {
        webViewClient.setMerchantClient(merchantClient)
        // Logged on every call, including when merchantClient is null.
        sendAnalyticsEvent(LogEventMapper.fromEvent(EventType.STANDALONE_WEB_VIEW_CLIENT_SET))
    }

    /**
     * Set the standalone WebView's download listener.
     */
    fun setDownloadListener(listener: DownloadListener) {
        // No-op when webView is null.
        webView?.setDownloadListener(listener)
    }

    /**
     * Handle a return URL that needs to be handled by the SDK.
     */
    fun handleReturnUrl(returnURL: String): Throwable? {
        // Any Throwable from sdkController is returned to the caller, not thrown.
        return if (UrlIntentResolver.isSupportedUri(returnURL)) null else IllegalArgumentException("Unsupported return URL: $returnURL")
    }

    /**
     * Calls the WebView client and returns no merchant client.
     */
    fun clearMerchantClient(): KlarnaStandaloneWebViewClient? {
        // Always returns null, so a caller can clear its own reference by assigning the result.
        webViewClient.clearMerchantClient()
        return null
    }

    /**
     * Get the standalone WebView's content height.
     */
    fun getContentHeight(): Int {
        // Reports 0 when there is no WebView.
        return webView?.contentHeight ?: 0
    }

    /**
     * Get the standalone WebView's history count.
     */
    fun getHistoryCount(): Int {
        // Read from webViewClient, not from the WebView's own back/forward list.
        return webViewClient.getHistoryCount()
    }

    /**
     * Get the standalone WebView's title.
     */
    fun getTitle(): String? {
        return webView?.title
    }

    /**
     * Get the standalone WebView's URL.
     */
    fun getUrl(): String? {
        return webView?.url
    }

    /**
     * Get the standalone WebView's navigation history.
     */
    fun getNavigationHistory(): List<Any?> {
        // Returned as a List built from what webViewClient.getNavigationHistory() gives back.
        return webViewClient.getNavigationHistory().toList()
    }

    /**
     * Request the required permissions from the hosting Activity.
     */
    override fun onPermissionsRequired(permissions: Array<String>, resultCallback: (Boolean) -> Unit) {
        // With no Activity this returns early and resultCallback is never invoked.
        val activity = getActivity() ?: return
        PermissionRequester.requestPermissions(activity, permissions) { granted, _, _, _ -> resultCallback(granted) }
    }

    /**
     * Loads the HTML content with the provided base URL.
     */
    fun loadData(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        webView?.let {
            JSHookAop.loadDataWithBaseURL(it, baseUrl, data, mimeType, encoding, historyUrl)
            NBSWebLoadInstrument.loadDataWithBaseURL(it, baseUrl, data, mimeType, encoding, historyUrl)
        }
        // Logged whether or not webView was present to load the data.
        sendAnalyticsEvent(LogEventMapper.fromEvent(EventType.STANDALONE_WEB_VIEW_NAVIGATION_LOAD_HTML).addPayload(StandaloneWebViewNavigationLoadHTMLPayload(data)))
    }

    /**
     * Loads the URL with the provided additional headers.
     */
    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        // Rejected URLs are never loaded and no navigation event is logged. Only the error event
        // is logged, carrying the URL and the main WebView's payload.
        if (UrlIntentResolver.isSupportedUri(url).not()) {
            sendAnalyticsEvent(LogEventMapper.eventWithMessage(
                "standaloneWebViewRejectedUnsecureUrl",
                "Failed to load URL in standalone WebView, URL \"$url\" is unsafe."
            ).addExtraPair("url" to url).addPayload(WebViewPayload.create(webView, SDKWebViewType.MAIN)))
            return
        }

        // A null headers map takes the plain loadUrl branch. An empty map still goes through the
        // headers overload. If webView is null, neither branch loads anything.
        additionalHttpHeaders?.let { headers ->
            webView?.let {
                JSHookAop.loadUrl(it, url, headers)
                NBSWebLoadInstrument.loadUrl(it, url, headers)
            }
        } ?: webView?.let {
            JSHookAop.loadUrl(it, url)
            NBSWebLoadInstrument.loadUrl(it, url)
        }
        // Logged even when webView is null and nothing was loaded. The method is always reported
        // as GET.
        sendAnalyticsEvent(LogEventMapper.fromEvent(EventType.STANDALONE_WEB_VIEW_NAVIGATION_LOAD_URL).addPayload(StandaloneWebViewNavigationLoadURLPayload(url, LoadURLMethod.GET)))
    }

    /**
     * Register all the SDK's native delegates.
     */
    internal fun registerDelegates() {
        nativeFunctionHandlers.forEach { sdkController.registerNativeFunctionHandler(it) }
        components.forEach { sdkController.registerMessageHandler(it.createMessageHandler()) }
    }

    /**
     * Destroy the controller and its components.
     */
    internal fun destroy() {
        sdkController.destroy()
        webView?.destroy()
    }

    /**
     * Initialize the controller.
     */
    init {
        // Init blocks run after all the property initializers above, so sdkController and webView
        // already exist here. webViewClient is a val with no initializer, so it must be assigned
        // before anything in this block reads it.
        webViewClient = StandaloneWebViewClient(standaloneWebView, dependencyContainer.analyticsLoggerDelegate, merchantClient, sdkController, permissionsController)
        // A missing application context or any failure in assets setup is caught and logged.
        // Construction still finishes, so the controller may run without initialized assets.
        try {
            // Assets need the application context to be available
            val applicationContext = KlarnaMobileSDKCommon.application?.applicationContext
            if (applicationContext == null) {
                throw NullPointerException("Failed to retrieve application context")
            }
            dependencyContainer.configManager
        } catch (e: Throwable) {
            error("Failed to initialize assets, error: ${e.message}")
        }

        // Logged after the assets attempt, whether or not it succeeded.
        sendAnalyticsEvent(LogEventMapper.fromEvent(EventType.STANDALONE_WEB_VIEW_INITIALIZED).addWebView(webView))

        // Delegates are registered before the client and WebView are attached, so sdkController
        // already holds every delegate when the WebView is handed to it.
        registerDelegates()
        webView?.let {
            it.webViewClient = webViewClient.internalWebViewClient
            it.webChromeClient = webViewClient.internalChromeClient
            webViewClient.historyWebView = it
            sdkController.registerWebView(it, null)
        }
        // Weak references keep these components from holding the standalone view or its WebView
        // alive after they are otherwise released.
        sdkController.nativeController.setComponents(StandaloneWebViewComponents(WeakReference(standaloneWebView), WeakReference(webView)))
        // Done last, once the WebView, client and delegates are wired up.
        permissionsController.registerHandler(this)
    }
}
