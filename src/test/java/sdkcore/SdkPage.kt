package sdkcore

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import app.bridge.handlers.ApiFeaturesHandler
import app.bridge.handlers.ExperimentsHandler
import app.bridge.handlers.ExternalAppHandler
import app.bridge.handlers.ExternalBrowserHandler
import app.bridge.handlers.FocusScrollHandler
import app.bridge.handlers.HandshakeDelegate
import app.bridge.handlers.HttpRequestHandler
import app.bridge.handlers.MerchantMessageDelegate
import app.bridge.handlers.ShareFileHandler
import app.config2.ConfigIdentifiers
import app.integration.IntegrationFactory
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import com.sun.net.httpserver.HttpServer
import core.CommonSDKController
import datastorage.DataStorageFactory
import integration.Integration
import integration.IntegrationIdentifiers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import view.role.MessageSink
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local server standing in for the SDK's CDN and analytics endpoint, and for pages' own hosts:
 * it answers [routes] by path and records every request as "METHOD path[?query]".
 */
class LocalServer(val routes: MutableMap<String, String> = mutableMapOf()) {
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += "${exchange.requestMethod} ${exchange.requestURI}"
            val body = routes[exchange.requestURI.path]
            val bytes = (body ?: "").toByteArray()
            exchange.responseHeaders.add("Last-Modified", "Sat, 19 Dec 2026 01:00:00 GMT")
            exchange.sendResponseHeaders(if (body != null) 200 else 204, if (body != null) bytes.size.toLong() else -1)
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    private var stopped = false

    fun stop() {
        if (!stopped) server.stop(0)
        stopped = true
    }

    /** Waits up to ten seconds for a request matching [prefix]. */
    fun awaitRequest(prefix: String): String? {
        repeat(500) {
            requests.firstOrNull { it.startsWith(prefix) }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }
}

/**
 * Runs the main looper one task at a time until it is idle, adding each script newly evaluated in
 * [webView] to [sent], so a message is seen even when a later one follows it in the same idle.
 */
fun idleRecordingScripts(webView: WebView, sent: MutableList<String>) {
    val looper = shadowOf(Looper.getMainLooper())
    do {
        if (!looper.isIdle) looper.runOneTask()
        shadowOf(webView).lastEvaluatedJavascript?.takeIf { it !== sent.lastOrNull() }?.let { sent += it }
    } while (!looper.isIdle)
}

/** A configuration whose analytics go to [server]. */
fun configJson(server: LocalServer, version: String) =
    """{"meta":{"version":"$version"},"config":{"analytics":[{"name":"eu-event-router","urls":[""" +
        """{"isFallback":true,"alternatives":[],"environments":[],"regions":[],"endpoint":{"url":"${server.url}/v1/in-app"}}]}]}}"""

/**
 * A payments web view joined to native code as the SDK joins it, with the core handlers
 * registered; the test plays the page through [post].
 */
internal class SdkPage(val server: LocalServer = LocalServer()) {
    val app = RuntimeEnvironment.getApplication()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val scrolls = mutableListOf<Rect>()
    val layout = object : FrameLayout(activity) {
        override fun requestChildRectangleOnScreen(child: View, rect: Rect, immediate: Boolean): Boolean {
            scrolls += Rect(rect)
            return false
        }
    }
    val container: browser.messages.DependencyContainer
    val webView: KlarnaWebView
    val controller: CommonSDKController
    val storage: datastorage.DataStorage
    private val hook: MessageSink

    /** Every script evaluated in the page, in order. */
    private val sent = mutableListOf<String>()

    init {
        KlarnaMobileSDKCommon.application = app
        System.setProperty(ConfigIdentifiers.CDN_URL_PROPERTY, server.url)
        server.routes["/config/v1/alternative-1/config.json"] = configJson(server, "served")
        File(app.filesDir, "klarna_msdk_config.json").writeText(configJson(server, "stored"))
        container = IntegrationFactory.createIntegration(Integration.Payments(false), IntegrationIdentifiers.create(), layout)
        controller = CommonSDKController(container)
        listOf(
            HandshakeDelegate(container), ApiFeaturesHandler(container), ExperimentsHandler(container),
            ExternalAppHandler(container.analyticsLoggerDelegate), ExternalBrowserHandler(), FocusScrollHandler(),
            HttpRequestHandler(container), ShareFileHandler(container.analyticsLoggerDelegate),
            MerchantMessageDelegate(null, container),
        ).forEach { controller.registerNativeFunctionHandler(it) }
        // the storage's handler holds it weakly: the page keeps it, as a payment view does
        storage = DataStorageFactory.createDataStorage(false, container)
        controller.registerMessageHandler(storage.createMessageHandler())
        webView = KlarnaWebView(activity, Integration.Payments(false))
        layout.addView(webView)
        controller.registerWebView(webView, null)
        hook = shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler") as MessageSink
        post("""{"action":"ReceiverAdded","receiverName":"klarna-payments-1"}""")
    }

    fun post(json: String) {
        hook.postMessage(json)
        idle()
    }

    /** Posts a page message for native code. */
    fun send(action: String, params: String = "{}") =
        post("""{"action":"MessagePosted","message":{"action":"$action","sender":"klarna-payments-1","receiver":"Native","messageId":"m1","params":$params}}""")

    fun idle() = idleRecordingScripts(webView, sent)

    /** Waits up to fifteen seconds for the page to be sent a message containing [text]. */
    fun awaitReply(text: String): String {
        repeat(750) {
            idle()
            sent.lastOrNull { it.contains(text) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no reply with $text, sent: $sent")
    }
}
