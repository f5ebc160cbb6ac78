/*
 * Connects an Android WebView and native code in both directions. Outgoing BridgeMessages are
 * encoded to JSON off the main thread and then evaluated as a postMessage call on a hook object in
 * the page. Incoming JSON arrives through postMessage on the registered JavaScript interface, is
 * decoded into a WebViewBridgeMessage and dispatched by its action string on the main dispatcher.
 * Actions either forward the inner message to the wrapper or add or remove product sets for a
 * receiver name. The WebView is fetched from the wrapper at each use, so every operation skips or
 * logs once it is gone; addJavascriptHook must run before the page can call in.
 */
package view.role

import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.platform.evaluateScript
import app.platform.isBlankUrl
import app.utils.JsonHolder
import app.utils.WeakDelegate
import app.utils.WebViewUtils
import analytics.EventType
import analyticsevents.LogEventMapper
import bridge.message.BridgeMessage
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaTheme
import browser.messages.DependencyContainer
import config.ScriptConfiguration
import config.SdkDebugConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import kotlin.coroutines.CoroutineContext
import logging.error
import logging.debug
import logging.verbose
import natives.models.BrowserInfo
import natives.models.SDKWebViewType
import browser.messages.CoroutineDispatchers

/**
 * WebViewBridge connects the Native SDK and the WebView counterpart.
 *
 * Core logic responsibilities:
 *      * The injection of the Klarna Native Hook (JavaScript hook).
 *      * Two-way communication between the Native SDK and the WebView using JavaScript (JS) injected into the WebView.
 *
 *
 * @property webViewWrapper The wrapper surrounding WebViewBridge.
 *
 * @param container The dependency container provides access to other utility classes, e.g. error reporting, SDK configuration.
 */
internal class WebViewBridge(private val webViewWrapper: WebViewWrapper, container: DependencyContainer?) : CoroutineScope {

    /**
     * Read through WeakDelegate; every use goes through ?. so a null container only skips
     * analytics events and configuration lookups, it never throws.
     */
    private val dependencyContainer by WeakDelegate(container)
    /**
     * Parent of every coroutine launched from sendMessage and postMessage; coroutineContext pairs
     * it with the main dispatcher.
     */
    private var job = Job()

    /**
     * One instance serves both directions: addJavascriptHook registers it with the WebView and
     * enqueueMessage calls its sendMessage.
     */
    private val jsInterface: JsInterface = JsInterface()

    /**
     * Launched coroutines start on the main dispatcher, so evaluateScript and the handlers run on
     * the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = CoroutineDispatchers.main() + job

    private inner class JsInterface : MessageSink {

        /**
         * Returns at once; the send happens later inside the launched coroutine, in launch order
         * on the main dispatcher.
         */
        fun sendMessage(message: BridgeMessage) {
            launch {
                val webView = webViewWrapper.getWebView()
                // With no WebView the message is dropped, and both a local error and an analytics
                // event with location and device info are recorded.
                if (webView == null) {
                    error("Can't send message to WebView, reference to it was lost.")
                    dependencyContainer?.analyticsManager?.logEvent(
                        LogEventMapper.eventWithMessage(
                            "failedToSendWebViewMessage",
                            "Can't send message to WebView, reference to it was lost."
                        )
                            .addLocationInfo(message)
                            .addDeviceInfo(webViewWrapper)
                    )
                    return@launch
                }
                try {
                    // Encoding runs on the default dispatcher so large payloads do not block the
                    // main thread; execution resumes on main for the script call.
                    val json = withContext(CoroutineDispatchers.default()) { JsonHolder.json.encodeToString(message) }
                    this@JsInterface.verbose("Sending: $json")

                    // The JSON is spliced in unquoted, so the page receives an object literal
                    // rather than a string to parse.
                    val jsonObjectEvaluation = "window.__KlarnaNativeHook.postMessage($json, true);"

                    // The WebView is fetched again because it can disappear while the coroutine
                    // was suspended in withContext; if it is null here the message is dropped
                    // without any log.
                    webViewWrapper.getWebView()?.evaluateScript(jsonObjectEvaluation, null)
                } catch (throwable: Throwable) {
                    // Catches both encoding and evaluation failures; these reach analytics only,
                    // with no local error log.
                    dependencyContainer?.analyticsManager?.logEvent(
                        LogEventMapper.eventWithMessage(
                            "failedToParseWebViewMessageToWrapper",
                            "Unable to send message because of ${throwable.message}"
                        )
                            .addLocationInfo(message)
                    )
                }
            }

            // Runs synchronously before the coroutine sends, so the debug log appears even for
            // messages that later fail to send.
            logSentMessage(message)
        }

        /**
         * Receives a message from the instance of this class in JavaScript.
         * The Klarna Native Hook creates a proxied instance of this class in JavaScript
         * Example:
         * KlarnaNativeHookMessageHandler.postMessage(jsonString);
         *
         * @param jsonMessage JSON String holding a WebViewBridgeMessage to deserialize.
         */
        @JavascriptInterface
        override fun postMessage(jsonMessage: String) {
            // Android calls JavascriptInterface methods on a WebView background thread, so
            // decoding happens there and only handleAction is moved to the main dispatcher.
            verbose("Received: $jsonMessage")
            try {
                val bridgeMessage =
                    JsonHolder.json.decodeFromString(WebViewBridgeMessage.serializer(), jsonMessage)
                // A message without an action is rejected here; an unknown but non-null action
                // still reaches handleAction and its else branch.
                if (bridgeMessage.action != null) {
                    launch {
                        handleAction(bridgeMessage)
                    }
                } else {
                    error("Received message with missing action: $jsonMessage")
                    dependencyContainer?.analyticsManager?.logEvent(
                        LogEventMapper.eventWithMessage(
                            "invalidWebViewBridgeMessage",
                            "Received: $jsonMessage"
                        )
                    )
                }
            } catch (e: Throwable) {
                // Covers malformed JSON and schema mismatches alike; the raw string, device info
                // and WebView are attached for diagnosis.
                error("Failed to deserialize message: $jsonMessage")
                dependencyContainer?.analyticsManager?.logEvent(
                    LogEventMapper.eventWithMessage(
                        "invalidWebViewBridgeMessage",
                        "Received: $jsonMessage, error: ${e.message}"
                    )
                        .addDeviceInfo(webViewWrapper)
                        .addWebView(webViewWrapper.getWebView())
                )
            }
        }
    }

    /**
     * Debug builds only; the inner bridge message is printed when present, otherwise the whole
     * wrapper, and the outer catch keeps logging from ever interrupting dispatch.
     */
    private fun logReceivedMessage(webViewMessage: WebViewBridgeMessage) {
        val bridgeMessage = webViewMessage.message
        try {
            if (SdkDebugConfig.isDebugEnabled()) {
                if (bridgeMessage != null) {
                    val bridgeMessageType = bridgeMessage.type
                    val bridgeMessageJson = try {
                        JsonHolder.prettyJson.encodeToString(bridgeMessage)
                    } catch (e: Throwable) {
                        JsonHolder.error("Failed to serialize object to string: ${e.message}")
                        null
                    }
                    // If serialization failed, the JSON part of this line prints as "null".
                    debug("WebViewMessage Received: $bridgeMessageType\n$bridgeMessageJson")
                } else {
                    val webViewMessageJson = try {
                        JsonHolder.prettyJson.encodeToString(webViewMessage)
                    } catch (e: Throwable) {
                        JsonHolder.error("Failed to serialize object to string: ${e.message}")
                        null
                    }
                    debug("WebViewBridgeMessage Received: ${webViewMessage.action}\n$webViewMessageJson")
                }
            }
        } catch (throwable: Throwable) {
            // Nothing to do
        }
    }

    /**
     * Executes an action defined on the WebViewBridgeMessage.action
     *
     * @param webViewMessage WebViewBridgeMessage received from JavaScript
     */
    private fun handleAction(webViewMessage: WebViewBridgeMessage) {
        // Logged before dispatch, so even unhandled actions are visible in debug output.
        logReceivedMessage(webViewMessage)
        // Exact, case-sensitive match against the companion constants; for example "MessagePosted"
        // goes to onMessagePosted while "messagePosted" falls to else.
        when (webViewMessage.action) {
            ACTION_MESSAGE_BRIDGE_WILL_START -> {
                onBridgeWillStart(webViewMessage)
            }
            ACTION_MESSAGE_BRIDGE_ALREADY_RUNNING -> {
                onBridgeAlreadyStarted()
            }
            ACTION_MESSAGE_POSTED -> {
                onMessagePosted(webViewMessage)
            }
            ACTION_RECEIVER_ADDED -> {
                onReceiverAdded(webViewMessage)
            }
            ACTION_RECEIVER_REMOVED -> {
                onReceiverRemoved(webViewMessage)
            }
            // Accepted but ignored, so this action is not reported as unhandled.
            ACTION_ENDPOINTS_REPORTED -> {
                // Nothing to do
            }
            else -> {
                // Any other action string is logged locally and to analytics with the full message
                // attached.
                error("Unhandled WebView action: ${webViewMessage.action}")
                dependencyContainer?.analyticsManager?.logEvent(
                    LogEventMapper.eventWithMessage(
                        "unhandledWebViewBridgeMessage",
                        "Unhandled WebView action: ${webViewMessage.action}"
                    )
                        .addDeviceInfo(webViewWrapper)
                        .addWebViewBridgeMessage(webViewMessage)
                )
            }
        }
    }

    /**
     * Adds the WebView Info Getter.
     */
    fun initWebViewConfig(sdkWebViewType: SDKWebViewType) {
        // Add WebViewInfoGetter
        webViewWrapper.getWebView()?.let { webView ->
            val context = webView.context
            // Products and integration stay null when the container or componentApi is unavailable
            // and are passed to BrowserInfo.create as they are.
            val products = dependencyContainer?.componentApi?.products
            val integration = dependencyContainer?.componentApi?.integration
            val browserInfo = BrowserInfo.create(
                context = context,
                isSDKWebView = true,
                sdkWebViewType = sdkWebViewType,
                enabledProducts = products,
                integration = integration,
            )
            val json = JsonHolder.json.encodeToString(browserInfo)
            // Builds the same JSON as updateWebViewConfig; the two differ only in using
            // addInfoGetter here versus injectInfo there.
            WebViewUtils.addInfoGetter(webView, json)
        }
    }

    /**
     * Updates the WebView Info Getter.
     */
    fun updateWebViewConfig(sdkWebViewType: SDKWebViewType) {
        webViewWrapper.getWebView()?.let { webView ->
            val context = webView.context
            val products = dependencyContainer?.componentApi?.products
            val integration = dependencyContainer?.componentApi?.integration
            val browserInfo = BrowserInfo.create(
                context = context,
                isSDKWebView = true,
                sdkWebViewType = sdkWebViewType,
                enabledProducts = products,
                integration = integration,
            )
            val json = JsonHolder.json.encodeToString(browserInfo)
            WebViewUtils.injectInfo(webView, json)
        }
    }

    /**
     * Injects the Klarna Native Hook (JavaScript counterpart to the WebViewBridge) to the WebView
     */
    fun addJavascriptHook() {
        webViewWrapper.getWebView()?.let {
            // Per Android's WebView API, an object added this way becomes visible to page
            // JavaScript only after the next page load.
            it.addJavascriptInterface(jsInterface, "KlarnaNativeHookMessageHandler")
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.WRAPPER_INJECTED_HOOK)
                    .addDeviceInfo(webViewWrapper)
            )
        } ?: run {
            // The hook is not retried; a later call must run once a WebView exists.
            error("Hook wasn't injected, WebView was null")
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.eventWithMessage("updateHooksFailed", "Hook wasn't injected, WebView was null")
                    .addDeviceInfo(webViewWrapper)
            )
        }
    }

    /**
     * AUTOMATIC maps to "system", and every other theme sends its toString() lowercased; nothing
     * happens when the WebView is null.
     */
    fun setTheme(theme: KlarnaTheme) {
        webViewWrapper.getWebView()?.let { webView ->
            val themeText = if (theme == KlarnaTheme.AUTOMATIC) {
                "system"
            } else {
                theme.toString().lowercase()
            }
            WebViewUtils.setTheme(webView, themeText)
        }
    }

    /**
     * Re-injects the message bridge functions into the current WebView.
     */
    fun ensureMessageBridge() {
        val webView = webViewWrapper.getWebView()
        // Injection is skipped silently while the WebView is null or showing a blank URL, since no
        // page exists to hold the script.
        if (webView != null && !webView.isBlankUrl()) {
            injectMessageBridge(webView)
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.WRAPPER_INJECTED_MESSAGE_BRIDGE)
                    .addDeviceInfo(webViewWrapper)
            )
        }
    }

    /**
     * Re-runs the script for the current WebView.
     */
    fun ensureInitScript() {
        val webView = webViewWrapper.getWebView()
        if (webView != null && !webView.isBlankUrl()) {
            // The event is logged after any call, because injectInitScript reports a missing
            // script or an exception only through its own logs and never returns a result.
            injectInitScript(webView)
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.WRAPPER_RAN_INIT_SCRIPT)
                    .addDeviceInfo(webViewWrapper)
            )
        }
    }

    /**
     * Sends a [BridgeMessage] to the wrapper.
     *
     * @param message The bridge message to be posted.
     */
    fun postToWrapper(message: BridgeMessage) {
        // Every incoming page message with a payload ends up here, through onBridgeWillStart or
        // onMessagePosted.
        webViewWrapper.sendMessage(message)
    }

    private fun onBridgeWillStart(webViewMessage: WebViewBridgeMessage) {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.RECEIVED_BRIDGE_WILL_START_MESSAGE)
                .addDeviceInfo(webViewWrapper)
        )
        // The analytics event is logged even when no payload came; only a present message is
        // forwarded.
        val bridgeMessage = webViewMessage.message ?: return
        postToWrapper(bridgeMessage)
    }

    /**
     * Only records analytics; nothing is forwarded or changed.
     */
    private fun onBridgeAlreadyStarted() {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.RECEIVED_BRIDGE_ALREADY_STARTED_MESSAGE)
                .addDeviceInfo(webViewWrapper)
        )
    }

    private fun onMessagePosted(webViewMessage: WebViewBridgeMessage) {
        // A MessagePosted action with no inner message is dropped without logging.
        val bridgeMessage = webViewMessage.message ?: return
        postToWrapper(bridgeMessage)
    }

    private fun onReceiverAdded(webViewMessage: WebViewBridgeMessage) {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.RECEIVED_ADD_RECEIVER_MESSAGE)
                .addDeviceInfo(webViewWrapper)
                .addWebViewBridgeMessage(webViewMessage)
        )
        // The page id is set from bridgeData.bridgeVersion and becomes null when either is absent,
        // before products are added.
        val newPageId = webViewMessage.bridgeData?.bridgeVersion
        webViewWrapper.setPageId(newPageId)
        webViewMessage.withReceiverProducts(::addReceiver)
    }

    private fun onReceiverRemoved(webViewMessage: WebViewBridgeMessage) {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.RECEIVED_REMOVE_RECEIVER_MESSAGE)
                .addDeviceInfo(webViewWrapper)
                .addWebViewBridgeMessage(webViewMessage)
        )
        webViewMessage.withReceiverProducts(::removeReceiver)
    }

    /**
     * Without a receiverName the block is never called, so no products are added or removed.
     */
    private fun WebViewBridgeMessage.withReceiverProducts(block: (String, Set<KlarnaProduct>) -> Unit) {
        val receiverName = receiverName ?: return
        val products = extractProducts()

        block(receiverName, products)
    }

    /**
     * For example, targetProducts "[\"x\",\"y\"]" where only "x" resolves through
     * KlarnaProduct.from yields a one-element set. A null or unparsable targetProducts falls back
     * to the product named by the receiver, while a valid empty array yields an empty set with no
     * fallback.
     */
    private fun WebViewBridgeMessage.extractProducts(): Set<KlarnaProduct> {
        val receiverName = receiverName ?: return emptySet()
        val products = targetProducts?.let { targetProductsSerializedString ->
            val targetProductsListDeserialized: Set<String>? = try {
                JsonHolder.json.decodeFromString(SetSerializer(String.serializer()), targetProductsSerializedString)
            } catch (e: Throwable) {
                JsonHolder.error("Failed to deserialize object from string: ${e.message}")
                null
            }

            targetProductsListDeserialized?.mapNotNull { KlarnaProduct.from(it) }
        } ?: KlarnaProduct.fromReceiverName(receiverName)?.let { setOf(it) }

        // Converts the list from mapNotNull into a set, so duplicate names collapse, and any null
        // result becomes an empty set.
        return products?.toSet() ?: emptySet()
    }

    private fun injectInitScript(webView: WebView) {
        try {
            // A script is found only when configurationProvider is a ScriptConfiguration;
            // otherwise script is null and the missing-script branch runs.
            val script = (dependencyContainer?.configurationProvider as? ScriptConfiguration)?.wrapperInitScript(debug = false)

            if (script != null) {
                webView.evaluateScript(script, null)
            } else {
                error("Wrapper init script is missing")
                dependencyContainer?.analyticsManager?.logEvent(
                    LogEventMapper.eventWithMessage("jsInitScriptMissing", "Wrapper init script is missing")
                        .addDeviceInfo(webViewWrapper)
                )
            }
        } catch (throwable: Throwable) {
            // Exceptions are logged locally only; no analytics event is sent for them.
            error("Failed to inject script, error: ${throwable.message}")
        }
    }

    private fun injectMessageBridge(webView: WebView) {
        try {
            val script =
                (dependencyContainer?.configurationProvider as? ScriptConfiguration)?.messageBridgeInitScript(debug = false)

            if (script != null) {
                webView.evaluateScript(script, null)
            } else {
                error("Message bridge is missing")
                // Uses the same event name as the missing init script, so only the message text
                // tells the two cases apart.
                dependencyContainer?.analyticsManager?.logEvent(
                    LogEventMapper.eventWithMessage("jsInitScriptMissing", "Message bridge is missing")
                        .addDeviceInfo(webViewWrapper)
                        .addWebView(webView)
                )
            }
        } catch (throwable: Throwable) {
            error("Failed to inject message bridge script, exception: ${throwable.message}")
        }
    }

    /**
     * Products are passed to the wrapper as their value strings; duplicate values collapse in the
     * set.
     */
    fun addReceiver(targetName: String, targetProducts: Set<KlarnaProduct>) {
        webViewWrapper.addProducts(targetName, targetProducts.map { it.value }.toSet())
    }

    /**
     * Public entry point for outgoing messages; all sending goes through the coroutine in
     * sendMessage.
     */
    fun enqueueMessage(message: BridgeMessage) {
        // Delegate to JsInterface to send the message
        jsInterface.sendMessage(message)
    }

    fun removeReceiver(targetName: String, targetProducts: Set<KlarnaProduct>) {
        webViewWrapper.removeProducts(targetName, targetProducts.map { it.value }.toSet())
    }

    /**
     * Mirrors logReceivedMessage: debug-only, printing "null" JSON on serialization failure, and
     * swallowing every error.
     */
    private fun logSentMessage(message: BridgeMessage) {
        try {
            if (SdkDebugConfig.isDebugEnabled()) {
                val messageJson = try {
                    JsonHolder.prettyJson.encodeToString(message)
                } catch (e: Throwable) {
                    JsonHolder.error("Failed to serialize object to string: ${e.message}")
                    null
                }
                debug("WebViewMessage Sent: ${message.type}\n$messageJson")
            }
        } catch (throwable: Throwable) {
            // Nothing to do
        }
    }

    /**
     * These strings must match the action names the page script sends, because handleAction
     * compares them exactly.
     */
    companion object {
        private const val ACTION_MESSAGE_BRIDGE_WILL_START: String = "MessageBridgeWillStart"

        private const val ACTION_MESSAGE_BRIDGE_ALREADY_RUNNING: String = "MessageBridgeAlreadyRunning"

        private const val ACTION_MESSAGE_POSTED = "MessagePosted"

        private const val ACTION_RECEIVER_ADDED = "ReceiverAdded"

        private const val ACTION_RECEIVER_REMOVED = "ReceiverRemoved"

        private const val ACTION_ENDPOINTS_REPORTED = "EndpointsReported"
    }
}
