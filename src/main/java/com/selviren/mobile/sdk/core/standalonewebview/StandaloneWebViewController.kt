package com.selviren.mobile.sdk.core.standalonewebview

import android.app.Activity
import android.content.Context
import android.webkit.DownloadListener
import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebView
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebViewClient
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.payload.WebViewPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.LoadURLMethod
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewNavigationLoadHTMLPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewNavigationLoadURLPayload
import com.selviren.mobile.sdk.core.di.RootComponent
import com.selviren.mobile.sdk.core.di.a
import com.selviren.mobile.sdk.core.di.b
import com.selviren.mobile.sdk.core.di.d
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.io.assets.controller.StandaloneWebViewAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.log.e
import com.selviren.mobile.sdk.core.natives.StandaloneWebViewComponents
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.TelviVelController
import com.selviren.mobile.sdk.core.natives.delegates.ApiFeaturesDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ComponentStatusDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExperimentsDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalAppDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.FocusScrollingDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HandshakeDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HttpRequestDelegate
import com.selviren.mobile.sdk.core.natives.delegates.InternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.LoggingDelegate
import com.selviren.mobile.sdk.core.natives.delegates.MerchantEventDelegate
import com.selviren.mobile.sdk.core.natives.delegates.MerchantMessageDelegate
import com.selviren.mobile.sdk.core.natives.delegates.PersistenceDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SDKMovingFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SandboxInternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SeparateFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ShareDelegate
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.models.SDKWebViewType
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsHandler
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsResultCallback
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.PermissionsUtil
import com.selviren.mobile.sdk.core.util.platform.UriUtils
import com.selviren.mobile.sdk.core.util.platform.a
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import debug.DebugManager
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
    RootComponent, PermissionsHandler {

    /**
     * Interface of the component.
     */
    override val klarnaComponent: KlarnaComponent? by WeakReferenceDelegate(standaloneWebView)

    /**
     * The names of the Klarna message handlers in the bridge between Native and JS of the standalone WebView.
     */
    val bridgeHandlerNames: List<String> = listOf("KlarnaNativeHookMessageHandler", "__KlarnaInAppSDKInfoGetter")

    /**
     * Manager of network requests.
     */
    override var networkManager: NetworkManager = NetworkManager(this)

    /**
     * Manager of analytics.
     */
    override var analyticsManager: AnalyticsManager = AnalyticsManager(this, AnalyticLogger.a(this))

    /**
     * Manager of assets configuration.
     */
    override val configManager: ConfigManager = ConfigManager.a(this)

    /**
     * Controller of assets that are used when initializing the flow.
     */
    override val assetsController: AssetsController = StandaloneWebViewAssetsController(this)

    /**
     * Manager of debug functionalities.
     */
    override val debugManager: DebugManager = DebugManager(this)

    /**
     * Controller of the WebView options.
     */
    override val optionsController: OptionsController = OptionsController(Integration.StandaloneWebView)

    /**
     * Controller of the permissions.
     */
    override val permissionsController: PermissionsController = PermissionsController(this)

    /**
     * Manager of the experiments.
     */
    override val experimentsManager: ExperimentsManager = ExperimentsManager(this)

    /**
     * Manager of the api features.
     */
    override val apiFeaturesManager: ApiFeaturesManager = ApiFeaturesManager(this)

    /**
     * Controller of the sandbox browser.
     */
    override val telviVelController: TelviVelController = TelviVelController(this)

    /**
     * Native delegates registered with the SDK controller.
     */
    internal var apiFeaturesDelegate: ApiFeaturesDelegate = ApiFeaturesDelegate()
    /**
     * These are vars so the instance can be swapped before registerDelegates reads them.
     */
    internal var componentStatusDelegate: ComponentStatusDelegate = ComponentStatusDelegate()
    internal var experimentsDelegate: ExperimentsDelegate = ExperimentsDelegate()
    internal var externalAppDelegate: ExternalAppDelegate = ExternalAppDelegate()
    internal var shareDelegate: ShareDelegate = ShareDelegate()
    internal var externalBrowserDelegate: ExternalBrowserDelegate = ExternalBrowserDelegate()
    internal var focusScrollingDelegate: FocusScrollingDelegate = FocusScrollingDelegate()
    internal var handshakeDelegate: HandshakeDelegate = HandshakeDelegate()
    internal var httpRequestDelegate: HttpRequestDelegate = HttpRequestDelegate()
    internal var internalBrowserDelegate: InternalBrowserDelegate = InternalBrowserDelegate()
    internal var sandboxInternalBrowserDelegate: SandboxInternalBrowserDelegate = SandboxInternalBrowserDelegate()
    internal var loggingDelegate: LoggingDelegate = LoggingDelegate()
    internal var merchantEventDelegate: MerchantEventDelegate = MerchantEventDelegate()
    internal var merchantMessageDelegate: MerchantMessageDelegate = MerchantMessageDelegate(null)
    internal var sdkMovingFullscreenDelegate: SDKMovingFullscreenDelegate = SDKMovingFullscreenDelegate(false)
    internal var persistenceDelegate: PersistenceDelegate = PersistenceDelegate()
    internal var separateFullscreenDelegate: SeparateFullscreenDelegate = SeparateFullscreenDelegate()

    /**
     * SDKController used to manage events between Native - JS and native delegates.
     */
    internal val sdkController: CommonSDKController = CommonSDKController(this)

    /**
     * Set the @KlarnaWebView to be controlled by this Controller.
     */
    internal var webView: WebView? = KlarnaWebView(standaloneWebView.context, optionsController.a())

    /**
     * Client that holds instance of merchant's WebViewClient.
     */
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
    override val context: Context?
        get() {
            // klarnaComponent is held weakly, so this becomes null once the standalone view has
            // been collected or is not a KlarnaStandaloneWebView.
            val klarnaComponentValue = klarnaComponent as? KlarnaStandaloneWebView
            return klarnaComponentValue?.context
        }

    /**
     * Get the Activity from the klarnaComponent.
     */
    fun getActivity(): Activity? {
        val klarnaComponentValue = klarnaComponent as? KlarnaStandaloneWebView
        return klarnaComponentValue?.a()
    }

    /**
     * Set WebViewClient from the merchant to be injected in @KlarnaStandaloneWebViewClient
     */
    fun setMerchantClient(merchantClient: KlarnaStandaloneWebViewClient?) {
        webViewClient.d(merchantClient)
        // Logged on every call, including when merchantClient is null.
        d(a(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_SET))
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
        return sdkController.j(returnURL)
    }

    /**
     * Calls the WebView client and returns no merchant client.
     */
    fun clearMerchantClient(): KlarnaStandaloneWebViewClient? {
        // Always returns null, so a caller can clear its own reference by assigning the result.
        webViewClient.e()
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
        return webViewClient.f()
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
        // Returned as a List built from what webViewClient.g() gives back.
        return webViewClient.g().toList()
    }

    /**
     * Request the required permissions from the hosting Activity.
     */
    override fun onPermissionsRequired(permissions: Array<String>, resultCallback: PermissionsResultCallback) {
        // With no Activity this returns early and resultCallback is never invoked.
        val activity = getActivity() ?: return
        PermissionsUtil.c(this, activity, permissions) { granted -> resultCallback.onResult(granted) }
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
        d(a(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_LOAD_HTML).f(StandaloneWebViewNavigationLoadHTMLPayload(data)))
    }

    /**
     * Loads the URL with the provided additional headers.
     */
    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        // Rejected URLs are never loaded and no navigation event is logged. Only the error event
        // is logged, carrying the URL and the main WebView's payload.
        if (UriUtils.d(url).not()) {
            d(b(
                "standaloneWebViewRejectedUnsecureUrl",
                "Failed to load URL in standalone WebView, URL \"$url\" is unsafe."
            ).q("url" to url).f(WebViewPayload.a(webView, SDKWebViewType.MAIN)))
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
        d(a(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_LOAD_URL).f(StandaloneWebViewNavigationLoadURLPayload(url, LoadURLMethod.GET)))
    }

    /**
     * Register all the SDK's native delegates.
     */
    internal fun registerDelegates() {
        // Registers whatever instance each delegate field holds at call time. This is called from
        // init, so a field reassigned later is not registered with sdkController unless this runs
        // again.
        sdkController.g(apiFeaturesDelegate)
        sdkController.g(componentStatusDelegate)
        sdkController.g(experimentsDelegate)
        sdkController.g(externalAppDelegate)
        sdkController.g(shareDelegate)
        sdkController.g(externalBrowserDelegate)
        sdkController.g(focusScrollingDelegate)
        sdkController.g(handshakeDelegate)
        sdkController.g(httpRequestDelegate)
        sdkController.g(internalBrowserDelegate)
        sdkController.g(sandboxInternalBrowserDelegate)
        sdkController.g(loggingDelegate)
        sdkController.g(merchantEventDelegate)
        sdkController.g(merchantMessageDelegate)
        sdkController.g(sdkMovingFullscreenDelegate)
        sdkController.g(persistenceDelegate)
        sdkController.g(separateFullscreenDelegate)
    }

    /**
     * Destroy the controller and its components.
     */
    internal fun destroy() {
        sdkController.l()
    }

    /**
     * Initialize the controller.
     */
    init {
        // Init blocks run after all the property initializers above, so sdkController and webView
        // already exist here. webViewClient is a val with no initializer, so it must be assigned
        // before anything in this block reads it.
        webViewClient = StandaloneWebViewClient(standaloneWebView, this@StandaloneWebViewController, merchantClient, sdkController)
        // A missing application context or any failure in assets setup is caught and logged.
        // Construction still finishes, so the controller may run without initialized assets.
        try {
            // Assets need the application context to be available
            val applicationContext = KlarnaMobileSDKCommon.application?.applicationContext
            if (applicationContext == null) {
                throw NullPointerException("Failed to retrieve application context")
            }
            assetsController.h()
        } catch (e: Throwable) {
            this.e("Failed to initialize assets, error: ${e.message}")
        }

        // Logged after the assets attempt, whether or not it succeeded.
        d(a(Analytics.Event.STANDALONE_WEB_VIEW_INITIALIZED).b(webView))

        // Delegates are registered before the client and WebView are attached, so sdkController
        // already holds every delegate when the WebView is handed to it.
        registerDelegates()
        webView?.a(webViewClient)
        webView?.let { sdkController.d(it, null) }
        sdkController.a()
        // Weak references keep these components from holding the standalone view or its WebView
        // alive after they are otherwise released.
        sdkController.f(StandaloneWebViewComponents(WeakReference(standaloneWebView), WeakReference(webView)))
        // Done last, once the WebView, client and delegates are wired up.
        permissionsController.d(this)
    }
}
