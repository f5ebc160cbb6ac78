package com.selviren.mobile.sdk.api.payments

import android.webkit.WebView
import app.bridge.handlers.ApiFeaturesHandler
import app.bridge.handlers.ComponentStatusHandler
import app.bridge.handlers.ExperimentsHandler
import app.bridge.handlers.ExternalAppHandler
import app.bridge.handlers.ExternalBrowserHandler
import app.bridge.handlers.FocusScrollHandler
import app.bridge.handlers.HandshakeDelegate
import app.bridge.handlers.HttpRequestHandler
import app.bridge.handlers.ShareFileHandler
import app.integration.IntegrationFactory
import app.utils.RandomUtil
import bridge.message.BridgeMessage
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import core.CommonSDKController
import datastorage.DataStorageFactory
import fullscreen.SeparateFullscreen
import integration.Integration
import ixravex.AuthenticationBrowserController
import telvivel.TelviVelController
import web.InternalBrowserController
import integration.IntegrationIdentifiers
import payments.wrapper.KpWrapper
import java.io.File

/**
 * Joins a [KlarnaPaymentView] to the payments wrapper page: the page runs in the view's web view,
 * its bridge messages reach the SDK's handlers and the payments handler, and the view's steps go
 * to the page as bridge messages.
 */
internal class PaymentViewController(paymentView: KlarnaPaymentView) {

    private val integration = Integration.Payments(false)

    private val dependencyContainer =
        IntegrationFactory.createIntegration(integration, IntegrationIdentifiers.create(), paymentView)

    private val sdkController = CommonSDKController(dependencyContainer)

    val webView: WebView = KlarnaWebView(paymentView.context, integration)

    /** The parts of the SDK that give the page its action messages; their handlers hold them weakly. */
    private val components = listOf(
        DataStorageFactory.createDataStorage(false, dependencyContainer),
        SeparateFullscreen(sdkController.nativeController, dependencyContainer),
        AuthenticationBrowserController(dependencyContainer),
        TelviVelController(dependencyContainer),
        InternalBrowserController(dependencyContainer)
    )

    init {
        listOf(
            HandshakeDelegate(dependencyContainer),
            ApiFeaturesHandler(dependencyContainer),
            ComponentStatusHandler(dependencyContainer.analyticsLoggerDelegate),
            ExperimentsHandler(dependencyContainer),
            ExternalAppHandler(dependencyContainer.analyticsLoggerDelegate),
            ExternalBrowserHandler(),
            FocusScrollHandler(),
            HttpRequestHandler(dependencyContainer),
            ShareFileHandler(dependencyContainer.analyticsLoggerDelegate),
            PaymentsWrapperHandler(paymentView)
        ).forEach { sdkController.registerNativeFunctionHandler(it) }
        components.forEach { sdkController.registerMessageHandler(it.createMessageHandler()) }
        sdkController.registerWebView(webView, PAYMENTS_WRAPPER)
        // The wrapper page as its asset manager stored it, else where the configuration serves it.
        val kpWrapper = KpWrapper.getInstance(dependencyContainer)
        val wrapperFile = KpWrapper.getWrapperFilePath()?.let(::File)?.takeIf { it.exists() }
        webView.loadUrl(wrapperFile?.toURI()?.toString() ?: kpWrapper.getConfigUrl())
    }

    /** Sends [action] with [params] to the wrapper page. */
    fun send(action: String, params: Map<String, String?>) {
        sdkController.nativeController.sendMessage(
            BridgeMessage(
                action = action,
                sender = sdkController.nativeController.nativeName,
                receiver = PAYMENTS_WRAPPER,
                messageId = RandomUtil.randomUuid().toString(),
                params = params
            )
        )
    }

    private companion object {
        const val PAYMENTS_WRAPPER = "KlarnaPaymentsWrapper"
    }
}
