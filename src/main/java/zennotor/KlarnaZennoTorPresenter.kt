/*
 * Builds and drives the native side of a ZennoTor view. It creates a dependency container, an SDK
 * controller, a web view and a set of bridge components and native-function handlers, and wires
 * them together during construction. Property initializers and init blocks run in textual order,
 * so the web view exists before the components are built, and registration runs only after every
 * handler field is set. loadUrl picks a page address (an override, a configured endpoint with its
 * version swapped, or an environment-based fallback), appends session query parameters and sends
 * it over the bridge. Load failures are logged and reported through the component API instead of
 * being thrown.
 */
package zennotor

import android.net.Uri
import android.webkit.WebView
import analytics.EventType
import analyticsevents.LogEventMapper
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
import app.config2.ConfigIdentifiers
import app.config.findUrls
import app.config.selectAlternativeUrl
import app.integration.IntegrationFactory
import app.utils.WeakDelegate
import app.utils.toLowerEnglish
import ixravex.AuthenticationBrowserController
import bridge.message.BridgeMessage
import browser.messages.DependencyContainer
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.zennotor.KlarnaZennoTor
import com.selviren.mobile.sdk.api.zennotor.KlarnaZennoTorError
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import core.CommonSDKController
import datastorage.DataStorageFactory
import express.payload.ZennoTorLoadURLPayload
import integration.Integration
import integration.IntegrationIdentifiers
import fullscreen.SeparateFullscreen
import java.lang.ref.WeakReference
import logging.error
import telvivel.TelviVelController
import web.ApiCommon

/**
 * Presenter of [KlarnaZennoTor].
 */
internal class KlarnaZennoTorPresenter(
    klarnaZennoTor: KlarnaZennoTor,
    internal var merchantId: String?,
    internal var locale: String?
) {

    /**
     * Version requested for the page; a blank or null value keeps the configured URL's own
     * version, or makes the fallback use getDefaultVersion.
     */
    internal var version: String? = null

    /**
     * When non-blank, loadUrl uses this address as the base instead of resolving one, so it must
     * be set before loadUrl is called.
     */
    internal var overrideUrl: String? = null

    /**
     * Dependency container, held through a weak reference [WeakDelegate].
     */
    internal val container: DependencyContainer = IntegrationFactory.createIntegration(
        Integration.ZennoTor, IntegrationIdentifiers.create(), klarnaZennoTor
    )

    /**
     * Reads go through the weak delegate and may yield null, which is why every use below is
     * null-safe and falls back to defaults.
     */
    private val dependencyContainer: DependencyContainer? by WeakDelegate(container)

    /**
     * Must be initialized before separateFullscreen, which takes its nativeController.
     */
    private val sdkController: CommonSDKController = CommonSDKController(container)

    internal var webView: WebView?

    init {
        val context = klarnaZennoTor.context
        // Runs before the component fields below are initialized, so the view already exists when
        // the second init block registers it.
        webView = KlarnaWebView(context, Integration.ZennoTor)
    }

    private val versionPlaceholder = "{VERSION}"
    /**
     * The keys from here to shouldSendOtherEventsKey are query parameter names appended in
     * loadUrl.
     */
    private val dataIdKey = "dataId"
    private val contextIdKey = "contextId"
    private val environmentKey = "environment"
    private val localeKey = "locale"
    private val shouldSendLoadTimeEventsKey = "shouldSendLoadTimeEvents"
    private val shouldSendOtherEventsKey = "shouldSendOtherEvents"

    //Components
    private val dataStorage = DataStorageFactory.createDataStorage(false, container)
    private val separateFullscreen = SeparateFullscreen(sdkController.nativeController, container)
    private val apiCommon = ApiCommon(container)
    private val authenticationBrowserController =
        AuthenticationBrowserController(container)
    private val telviVelController =
        TelviVelController(container)

    //Handlers
    private val apiFeaturesHandler = ApiFeaturesHandler(container)
    /**
     * These handlers receive only the analytics logger, not the whole container.
     */
    private val componentStatusHandler = ComponentStatusHandler(container.analyticsLoggerDelegate)
    private val experimentsHandler = ExperimentsHandler(container)
    private val externalAppHandler = ExternalAppHandler(container.analyticsLoggerDelegate)
    private val shareFileHandler = ShareFileHandler(container.analyticsLoggerDelegate)
    private val externalBrowserHandler = ExternalBrowserHandler()
    private val focusScrollHandler = FocusScrollHandler()
    private val handshakeDelegate = HandshakeDelegate(container)
    private val httpRequestHandler = HttpRequestHandler(container)
    private val merchantMessageDelegate = MerchantMessageDelegate(null, container)
    private val loggingFullscreenDelegate = LoggingFullscreenDelegate(false, container.analyticsLoggerDelegate)

    /**
     * Any throwable from fetching the application context or reading configManager is only logged,
     * so component and web view registration still run.
     */
    init {
        try {
            val context = KlarnaMobileSDKCommon.application?.applicationContext
                ?: throw NullPointerException("Failed to retrieve application context")
            container.configManager
        } catch (e: Throwable) {
            error("Failed to initialize assets, error: ${e.message}")
        }
        registerComponents()
        // Registration is skipped if webView has been set to null.
        webView?.let {
            sdkController.registerWebView(it, null)
        }
        // The components get only weak references, so the bridge does not keep the views alive.
        sdkController.nativeController.setComponents(ZennoTorComponents(WeakReference(klarnaZennoTor), WeakReference(webView)))
    }

    /**
     * A null or unlisted environment falls through to the same template as DEMO and PRODUCTION.
     * The placeholder is then replaced, for example version "1.4" gives
     * ".../express-button/1.4/fullscreen.html", and the chosen URL is logged as a fallback-load
     * event.
     */
    private fun getFallbackUrl(version: String?): String {
        val localUrl = when (dependencyContainer?.componentApi?.environment) {
            KlarnaEnvironment.DEMO, KlarnaEnvironment.PRODUCTION -> "https://js.selviren.com/express-button/$versionPlaceholder/fullscreen.html"
            KlarnaEnvironment.STAGING -> "https://s3.int.klarna.net/instant-shopping/express-button/$versionPlaceholder/fullscreen.html"
            KlarnaEnvironment.PLAYGROUND -> "https://js.playground.selviren.com/express-button/$versionPlaceholder/fullscreen.html"
            else -> "https://js.selviren.com/express-button/$versionPlaceholder/fullscreen.html"
        }
        val versionToReplace = if (version.isNullOrBlank()) getDefaultVersion() else version
        val updatedUrl = localUrl.replace(versionPlaceholder, versionToReplace)
        dependencyContainer?.analyticsLoggerDelegate?.log(
            LogEventMapper.fromEvent(EventType.KEB_LOADED_FALLBACK_URL)
                .addPayload(ZennoTorLoadURLPayload(updatedUrl))
        )
        return updatedUrl
    }

    /**
     * The regex needs "/v" followed by at least two dot-separated numbers and then two
     * dash-separated alphanumeric parts, all inside slashes. For example, "/v1.2.3-ab12-cd34/"
     * with version "2.0" becomes "/v2.0/", while "/v1-ab-cd/" does not match because it has no
     * dot. When nothing matches, the URL comes back unchanged. On an exception the input URL is
     * returned and the failure is logged.
     */
    private fun replaceUrlVersion(url: String, version: String): String {
        return try {
            val regex = "/v(\\d+(\\.\\d+)+)-[A-Za-z0-9]+-[A-Za-z0-9]+/".toRegex()
            return url.replace(regex, "/v$version/")
        } catch (e: Throwable) {
            dependencyContainer?.analyticsLoggerDelegate?.log(
                LogEventMapper.eventWithMessage("kebErrorRender", "Failed to replace fullscreen URL version. Error: ${e.message}")
            )
            return url
        }
    }

    private fun getUrl(version: String?): String {
        // Looks up the express-button assets in the configuration and selects an endpoint by the
        // resource endpoint's alternative flag, the environment and the region. Each missing
        // setting falls back to its default.
        var url = this.dependencyContainer?.configFile?.configuration?.assets?.let {
            val endpoint = this.dependencyContainer?.componentApi?.resourceEndpoint ?: KlarnaResourceEndpoint.default
            val region = this.dependencyContainer?.componentApi?.region ?: ZennoTorDefaults.defaultRegion
            val environment = this.dependencyContainer?.componentApi?.environment ?: KlarnaEnvironment.default
            it.findUrls(ConfigIdentifiers.ResourceIdentifiers.ResourceIdentifier.EXPRESS_BUTTON)?.urls?.selectAlternativeUrl(
                endpoint.alternative,
                environment.configIdentifier,
                region.configIdentifier,
            )?.endpoint
        }?.url

        url?.let {
            var newUrl = it
            // A blank or null version leaves the configured URL's version untouched.
            if (!version.isNullOrBlank()) {
                newUrl = replaceUrlVersion(newUrl, version)
            }
            return newUrl
        }

        // Reached when the container or configuration is gone or resolveUrl yields no
        // endpoint.
        return getFallbackUrl(version)
    }

    /**
     * STAGING gets its own default version; every other environment, including a missing
     * container, shares the other value.
     */
    private fun getDefaultVersion(): String = when (dependencyContainer?.componentApi?.environment) {
        KlarnaEnvironment.STAGING -> "b054e33"
        else -> "8688e85"
    }

    internal fun loadUrl() {
        try {
            // The override wins only when non-blank; otherwise the address is resolved from
            // configuration or the fallback.
            val baseUrl = if (!overrideUrl.isNullOrBlank()) overrideUrl!! else getUrl(version)
            val uri = Uri.parse(baseUrl).buildUpon()
            uri.appendQueryParameter(dataIdKey, merchantId)
            uri.appendQueryParameter(
                contextIdKey,
                dependencyContainer?.componentApi?.sessionId
            )
            uri.appendQueryParameter(
                environmentKey,
                (dependencyContainer?.componentApi?.environment ?: KlarnaEnvironment.default)
                    .toString()
                    .toLowerEnglish(),
            )
            // With no locale set, "en-US" is sent.
            uri.appendQueryParameter(localeKey, locale ?: "en-US")
            uri.appendQueryParameter(shouldSendOtherEventsKey, "true")
            uri.appendQueryParameter(shouldSendLoadTimeEventsKey, "true")
            val url = uri.build().toString()
            // The page is not loaded directly into webView; the URL travels as a
            // "fullscreenLoadUrl" bridge message with Native as both sender and receiver, under a
            // fresh id.
            sdkController.nativeController.sendMessage(
                BridgeMessage(
                    "fullscreenLoadUrl",
                    "Native",
                    "Native",
                    BridgeMessage.generateId(),
                    mapOf(Pair("url", url)),
                )
            )
            dependencyContainer?.analyticsLoggerDelegate?.log(
                LogEventMapper.fromEvent(EventType.KEB_LOAD_URL)
                    .addPayload(ZennoTorLoadURLPayload(url))
            )
        } catch (t: Throwable) {
            val error = KlarnaZennoTorError(
                "KlarnaZennoTorErrorRender",
                "Failed to load Klarna Express Button.",
                true,
                dependencyContainer?.componentApi?.sessionId
            )
            dependencyContainer?.componentApi?.handleError(error, dependencyContainer?.analyticsLoggerDelegate)
            dependencyContainer?.analyticsLoggerDelegate?.log(
                LogEventMapper.eventWithMessage("kebErrorRender", "${error.message} Error: ${t.message}")
            )
        }
    }

    /**
     * Components contribute a message handler created on demand, while handlers are registered
     * directly as native-function handlers. Both are registered in list order.
     */
    private fun registerComponents() {
        // apiCommon holds the shared API features and has no messages of its own.
        val components = listOf(
            dataStorage,
            separateFullscreen,
            authenticationBrowserController,
            telviVelController
        )
        val handlers = listOf(
            apiFeaturesHandler,
            componentStatusHandler,
            experimentsHandler,
            externalAppHandler,
            shareFileHandler,
            externalBrowserHandler,
            focusScrollHandler,
            handshakeDelegate,
            httpRequestHandler,
            merchantMessageDelegate,
            loggingFullscreenDelegate
        )
        components.forEach {
            sdkController.registerMessageHandler(it.createMessageHandler())
        }
        handlers.forEach {
            sdkController.registerNativeFunctionHandler(it)
        }
    }

    /**
     * Only a null merchantId is rejected, and an empty string passes. A null result means valid,
     * while a missing id returns an error that is also logged.
     */
    internal fun validateMerchantId(): KlarnaMobileSDKError? {
        // Copies the mutable property into a local so the null check holds for the rest of the
        // method.
        val merchantId = this.merchantId
        if (merchantId == null) {
            val error = KlarnaZennoTorError(
                "KlarnaZennoTorErrorInvalidParams",
                "Missing Merchant Identifier (Client ID) value.",
                true,
                dependencyContainer?.componentApi?.sessionId
            )
            dependencyContainer?.analyticsLoggerDelegate?.log(
                LogEventMapper.eventWithMessage("kebErrorInvalidParams", error.message)
            )
            return error
        }
        return null
    }
}
