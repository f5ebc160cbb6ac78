package view.role

import android.webkit.WebView
import analytics.EventType
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import app.utils.toHashString
import com.selviren.mobile.sdk.api.KlarnaTheme
import browser.messages.DependencyContainer
import java.lang.ref.WeakReference
import bridge.message.BridgeMessage
import messaging.MessageQueueController
import messaging.MessageSender

/**
 * Wrapper for messaging between [WebView]s and native.
 *
 * @param dependencyContainer for retrieving the DI container
 * @param webView the underlying [WebView] for this wrapper
 * @param role role of the wrapper
 * @param messageQueueController for handling [BridgeMessage]s sent through this wrapper
 */
internal class WebViewWrapper(
    dependencyContainer: DependencyContainer?,
    webView: WebView,
    private var role: ActionSourceRole,
    private var messageQueueController: MessageQueueController,
    val receiverName: String?,
    override val targetName: String = "Wrapper-${role.toHashString()}",
) : MessageSender {
    /**
     * A missing container turns the analytics, products and theme lookups below into no-ops or
     * defaults.
     */
    private val dependencyContainer: DependencyContainer? by WeakDelegate(dependencyContainer)

    /**
     * Optional page ID as [String]. Can be null
     */
    private var pageId: String? = null

    /**
     * `true` if the messaging for this [WebViewWrapper] is blocked, otherwise `false`.
     */
    var isBlocked = false

    /**
     * Set of the products for targeting this [WebViewWrapper].
     *
     */
    override var products: Set<String> = dependencyContainer?.componentApi?.products?.map { it.value }?.toSet() ?: setOf()

    /**
     * The [WebView] for the primary WebView owned by wrapper.
     */
    private var primaryWebView: WebView? = null

    /**
     * The [WeakReference] of the [WebView] for the primary WebView not owned by wrapper.
     */
    private var weakWebView: WeakReference<WebView>? = null

    /**
     * The [WebViewBridge] for communication with the web content through the [android.webkit.WebView]
     * `JavaScript` engine.
     */
    internal var bridge: WebViewBridge? = null

    /**
     * Owned and fullscreen roles hold the WebView strongly. An unowned primary is held weakly, so
     * getWebView may later return null.
     */
    init {
        when (role) {
            ActionSourceRole.PRIMARYOWNED -> primaryWebView = webView
            ActionSourceRole.PRIMARYUNOWNED -> weakWebView = WeakReference(webView)
            ActionSourceRole.FULLSCREEN -> primaryWebView = webView
        }
        // Created after the WebView fields are set, so getWebView already answers while the bridge
        // is being constructed.
        bridge = WebViewBridge(this, dependencyContainer)
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.WRAPPER_INIT).addWebView(webView).addDeviceInfo(this)
        )
    }

    /**
     * Attempts to handle the given `message` by passing it to [bridge].
     *
     * @param message [BridgeMessage] to handle
     *
     * @return `true` if messaging isn't blocked, otherwise `false`
     */
    override fun handleMessage(message: BridgeMessage): Boolean {
        // A blocked wrapper drops the message rather than queueing it, and signals this only
        // through the false result.
        if (!isBlocked) {
            bridge?.enqueueMessage(message)
            return true
        }
        return false
    }

    /**
     * Adds the given products to this WebViewWrapper.
     *
     * Delegates to [MessageQueueController.addReceiver].
     *
     * @param targetName Name of the target the products belong to.
     * @param products New products to add to this wrapper
     */
    fun addProducts(targetName: String, products: Set<String>) {
        // Set union: {"a"} + {"a","b"} gives {"a","b"}. The receiver is re-added even when no
        // product is new.
        this.products = this.products + products
        messageQueueController.addReceiver(this, targetName)
    }

    /**
     * Getter for [pageId]
     *
     * @return [pageId] or null
     */
    fun getPageId(): String? = pageId

    /**
     * Getter for [role]
     *
     * @return [role]
     */
    fun getRole(): ActionSourceRole = role

    /**
     * Getter for [webView]
     *
     * @return [webView]
     */
    fun getWebView(): WebView? {
        // Reads the same field that init filled for this role. role is never reassigned in this
        // class, so the branch stays stable.
        return when (role) {
            ActionSourceRole.PRIMARYOWNED -> primaryWebView
            ActionSourceRole.PRIMARYUNOWNED -> weakWebView?.get()
            ActionSourceRole.FULLSCREEN -> primaryWebView
        }
    }

    /**
     * Applies the web view type of [role] to the bridge.
     */
    fun applyWebViewType() {
        // Both the init and update calls receive the same type derived from role; only the bridge
        // method differs.
        bridge?.initWebViewConfig(role.toSDKWebViewType())
    }

    /**
     * Applies the web view state of [role] to the bridge.
     */
    fun applyWebViewState() {
        bridge?.updateWebViewConfig(role.toSDKWebViewType())
    }

    /**
     * Injects the related hooks into the [webView] upon page load.
     */
    fun injectHook() {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.WRAPPER_INJECTING_HOOK).addDeviceInfo(this)
        )
        bridge?.addJavascriptHook()
    }

    /**
     * Apply theme settings to [webView].
     */
    fun applyTheme() {
        // Falls back to the default theme when there is no container or options controller.
        val theme: KlarnaTheme = dependencyContainer?.componentApi?.theme ?: KlarnaTheme.default
        bridge?.setTheme(theme)
    }

    /**
     * Injects a message bridge into [WebView] to establish a communication bridge between
     * the web content inside [WebView] and native side.
     *
     * @see [WebViewBridge.ensureMessageBridge]
     */
    fun injectMessageBridge() {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.WRAPPER_INJECTING_MESSAGE_BRIDGE).addDeviceInfo(this)
        )
        bridge?.ensureMessageBridge()
    }

    /**
     * Runs the initialization `JavaScript` in [webView].
     *
     * @see [WebViewBridge.ensureInitScript]
     */
    fun runInitScript() {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.WRAPPER_RUNNING_INIT_SCRIPT).addDeviceInfo(this)
        )
        bridge?.ensureInitScript()
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.WRAPPER_PAGE_LOAD).addDeviceInfo(this)
        )
    }

    /**
     * Marks this wrapper as the sender of the [message] and passes it to the [messageQueueController].
     */
    override fun sendMessage(message: BridgeMessage) {
        // The sender is set before hand-off, so the message already carries it when queued.
        message.setSender(this)
        messageQueueController.send(message, this)
    }

    /**
     * Removes the given [products] from this wrapper and delegates to [MessageQueueController.removeReceiver].
     *
     * @param targetName Name of the target the products belong to
     * @param products Products to be removed.
     */
    fun removeProducts(targetName: String, products: Set<String>) {
        // Set difference: removing absent products leaves the set unchanged, but removeReceiver is
        // still called.
        this.products = this.products - products
        messageQueueController.removeReceiver(this, targetName)
    }

    /**
     * Update page id.
     */
    internal fun setPageId(pageId: String?) {
        // Passing null clears the page id.
        this.pageId = pageId
    }
}
