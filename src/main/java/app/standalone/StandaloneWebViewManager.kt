/*
 * Builds and wires the internal WebView behind a standalone web view: one CommonSDKController is
 * shared by a presenter that carries WebView callbacks to the merchant's client and by a fixed set
 * of bridge handlers. Construction runs in a set order: asset setup, an initialization event,
 * handler registration, binding the presenter's clients to the WebView, then registering the
 * WebView and storing it in a WebViewHolder. The public methods mostly read from or pass values to
 * that WebView and presenter, falling back to defaults when the WebView is null.
 */
package app.standalone

import analytics.EventType
import analyticsevents.LogEventMapper
import app.core.NativeFunctionHandler
import app.core.WebViewHolder
import ixravex.AuthenticationBrowserController
import android.webkit.DownloadListener
import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebView
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebViewClient
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import component.CoreHandler
import core.CommonSDKController
import datastorage.DataStorageFactory
import app.utils.WeakDelegate
import browser.messages.StandaloneWebViewDependencyContainer
import analytics.event.AnalyticsEvent
import fullscreen.SeparateFullscreen
import java.lang.ref.WeakReference
import logging.debug
import telvivel.TelviVelController
import web.ApiCommon
import app.bridge.handlers.ApiFeaturesHandler
import app.bridge.handlers.CheckoutLoggerHandler
import app.bridge.handlers.CheckoutStateHandler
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

internal class StandaloneWebViewManager(
    dependencyContainer: StandaloneWebViewDependencyContainer,
    standaloneWebView: KlarnaStandaloneWebView,
    merchantClient: KlarnaStandaloneWebViewClient?,
) {
    /**
     * Initializers and init read the constructor parameter of the same name, which is non-null;
     * methods called later, such as dispatchEvent, go through this WeakDelegate-backed property
     * and do nothing when it yields null.
     */
    val dependencyContainer: StandaloneWebViewDependencyContainer? by WeakDelegate(dependencyContainer)

    /**
     * Single controller shared by the presenter, the fullscreen handler and every registration in
     * registerBridges and init.
     */
    private val commonSDKController = CommonSDKController(dependencyContainer)
    /**
     * Built from the standalone view's context and the configured integration; nullable, so the
     * accessors below fall back when it is null.
     */
    private var webView: WebView? =
        KlarnaWebView(standaloneWebView.context, dependencyContainer.configManager.integration)

    private val presenter =
        StandaloneWebViewPresenter(
            dependencyContainer,
            standaloneWebView,
            merchantClient,
            commonSDKController,
        )

    private val messageHandlerNames =
        listOf(
            "KlarnaNativeHookMessageHandler",
            "__KlarnaInAppSDKInfoGetter",
        )

    private val scriptInjector =
        DataStorageFactory.createDataStorage(
            shouldCaptureMessages = false,
            dependencyContainer = dependencyContainer,
        )

    /**
     * Takes the controller's nativeController, so it depends on commonSDKController being declared
     * above it, since Kotlin runs property initializers in declaration order.
     */
    private val sessionTracker =
        SeparateFullscreen(
            this.commonSDKController.nativeController,
            dependencyContainer = dependencyContainer,
        )

    private val storageBridge = ApiCommon(dependencyContainer)

    private val permissionsHandler = AuthenticationBrowserController(dependencyContainer)

    private val analyticsTracker = TelviVelController(dependencyContainer)

    private val nativeHookBridge = ApiFeaturesHandler(dependencyContainer)

    private val fileBridge =
        ComponentStatusHandler(
            injector = dependencyContainer.injector,
        )

    private val consoleBridge = ExperimentsHandler(dependencyContainer)

    private val navigationBridge = ExternalAppHandler(dependencyContainer.injector)

    private val messageBridge = ShareFileHandler(dependencyContainer.injector)

    private val keyboardBridge = ExternalBrowserHandler()

    private val scrollBridge = FocusScrollHandler()

    private val dialogBridge = HandshakeDelegate(dependencyContainer)

    private val clipboardBridge = HttpRequestHandler(dependencyContainer)

    private val lifecycleBridge = CheckoutStateHandler()

    private val sessionBridge = CheckoutLoggerHandler(dependencyContainer)

    private val networkBridge = MerchantMessageDelegate(null, dependencyContainer)

    private val jsBridge =
        LoggingFullscreenDelegate(
            shouldInjectCommonJs = false,
            injector = dependencyContainer.injector,
        )

    init {
        // Any Throwable from asset setup, including the NullPointerException thrown here when no
        // application context exists, is only logged, so construction carries on.
        try {
            val application = KlarnaMobileSDKCommon.application
            if (application?.applicationContext != null) {
                dependencyContainer.assetsManager.initialize()
            } else {
                throw NullPointerException("Failed to retrieve application context")
            }
        } catch (t: Throwable) {
            debug("Failed to initialize assets, error: ${t.message}")
        }

        // Sent before any handler is registered, with the WebView created above attached to the
        // event builder.
        dependencyContainer.analyticsManager.sendEvent(
            LogEventMapper
                .fromEvent(EventType.STANDALONE_WEB_VIEW_INITIALIZED)
                .addWebView(this.webView),
        )

        registerBridges()

        // Binding installs the presenter's WebViewClient and WebChromeClient, so page and progress
        // callbacks from here on reach the presenter.
        this.webView?.bind(presenter)

        this.webView?.let {
            commonSDKController.registerWebView(it, null)
        }

        // The holder gets a WeakReference, so it does not keep the WebView alive by itself.
        val weakWebView = WeakReference<WebView>(this.webView)

        commonSDKController.setWebViewHolder(
            WebViewHolder(
                weakWebView,
            ),
        )
    }

    fun setBackgroundColor(value: Int) {
        webView?.setBackgroundColor(value)
    }

    fun setDownloadListener(downloadListener: DownloadListener) {
        webView?.setDownloadListener(downloadListener)
    }

    /**
     * The presenter's inner clients read merchantClient at each callback, so the new client is
     * used from the next callback without rebinding; null stops forwarding, and the change is
     * logged either way.
     */
    fun setWebViewClient(client: KlarnaStandaloneWebViewClient?) {
        presenter.merchantClient = client

        this.dispatchEvent(
            LogEventMapper.fromEvent(EventType.STANDALONE_WEB_VIEW_CLIENT_SET),
        )
    }

    /**
     * Uses logEvent with an optional error, unlike init, which uses sendEvent on the
     * constructor-held container.
     */
    fun dispatchEvent(eventBuilder: AnalyticsEvent.Builder, error: Any? = null) {
        dependencyContainer?.analyticsManager?.logEvent(eventBuilder, error)
    }

    fun getContentHeight(): Int =
        webView?.contentHeight ?: 0

    /**
     * Reads the value last stored by ChromeClient.onProgressChanged, which is 0 until the first
     * callback.
     */
    fun getProgress(): Int = presenter.chromeClient.progress

    fun getTitle(): String? = webView?.title

    fun getUrl(): String? = this.webView?.url

    /**
     * Returns a copy, so callers cannot change the presenter's set through it.
     */
    fun getListeners() = presenter.listeners.toList()

    fun getWebView() = this.webView

    /**
     * Registers five CoreHandlers through their messageHandler and thirteen NativeFunctionHandlers
     * with the shared controller; init calls it before the WebView is bound and registered.
     */
    fun registerBridges() {
        val lists =
            listOf<CoreHandler>(
                scriptInjector,
                sessionTracker,
                storageBridge,
                permissionsHandler,
                analyticsTracker,
            )

        lists.forEach {
            commonSDKController.registerMessageHandler(it.messageHandler)
        }

        val nativeFunctionHandlers =
            listOf<NativeFunctionHandler>(
                nativeHookBridge,
                fileBridge,
                consoleBridge,
                navigationBridge,
                messageBridge,
                keyboardBridge,
                scrollBridge,
                dialogBridge,
                clipboardBridge,
                lifecycleBridge,
                sessionBridge,
                networkBridge,
                jsBridge,
            )

        nativeFunctionHandlers.forEach {
            commonSDKController.registerNativeFunctionHandler(handler = it)
        }
    }
}
