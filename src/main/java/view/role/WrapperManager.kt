package view.role

import android.net.Uri
import android.webkit.WebView
import analytics.EventType
import analyticsevents.LogEventMapper
import androidx.annotation.MainThread
import app.core.WebViewStateContract
import app.utils.WeakDelegate
import browser.messages.DependencyContainer
import logging.debug
import logging.error
import messaging.MessageQueueController
import java.lang.ref.WeakReference

/**
 * The message queue controller is held weakly, so addWebView returns null once it is gone.
 */
internal class WrapperManager(
    dependencyContainer: DependencyContainer?,
    private var messageQueueController: WeakReference<MessageQueueController>,
) : WebViewStateContract {
    private var dependencyContainer: DependencyContainer? by WeakDelegate(dependencyContainer)

    private var wrappers = mutableListOf<WebViewWrapper>()

    /**
     * Creates a [WebViewWrapper] for the given [WebView] and adds it to be managed by this [WrapperManager].
     *
     * During the creation and setup of this [WebViewWrapper], the [WebView] will be initialized according to its role
     * as defined in [ActionSourceRole]. Also, an initialization script will be injected to the underlying
     * `JavaScript` running in the [WebView].
     *
     * @param webView         [WebView] to manage
     * @param role            role of the [WebView]
     * @param category        category of the [WebView]
     *
     * @return created [WebViewWrapper] or null if the message queue controller is no longer available
     */
    @MainThread
    fun addWebView(webView: WebView, role: ActionSourceRole, category: String? = null): WebViewWrapper? {
        // This is logged before the controller check, so it is recorded even when creation fails.
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper
                .fromEvent(EventType.ADDING_WEB_VIEW)
                .addWebView(webView)
        )

        // an existing message queue controller is also needed
        messageQueueController.get()?.let { messageQueueController ->
            val wrapper =
                WebViewWrapper(
                    dependencyContainer = dependencyContainer,
                    webView = webView,
                    role = role,
                    messageQueueController = messageQueueController,
                    receiverName = category
                )
            // The wrapper joins the list before setup, so it stays registered even if a setup step
            // throws.
            wrappers.add(wrapper)

            // The type is applied only at creation and in refreshAll. The state, hook, message
            // bridge, init script and theme follow in this order, and onNewPageWillLoad repeats
            // all of them except the type.
            wrapper.applyWebViewType()
            wrapper.applyWebViewState()
            wrapper.injectHook()
            wrapper.injectMessageBridge()
            wrapper.runInitScript()
            wrapper.applyTheme()
            return wrapper
        } ?: run {
            // This resolves to the imported logging error, not the Kotlin standard library
            // error(), because explicit imports take precedence.
            error("Message queue shouldn't be null")
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper
                    .eventWithMessage(
                        "missingMessageQueueController",
                        "Message queue shouldn't be null"
                    )
                    .addWebView(webView)
                    .addExtraPair("category" to category)
                    .addExtraPair("role" to role.toString())
            )
            return null
        }
    }

    /**
     * Get the role of a webView
     *
     * @param webView the webView to get the role for
     * @return the role of webView or null if the webView is not available
     */
    fun getRole(webView: WebView?): ActionSourceRole? = webView?.let {
        findWrapper(it)?.getRole()
    }

    /**
     * Called when a new page will load in the webView, so the hooks, the message bridge and the
     * initialization script will be set up again.
     *
     * @param webView the [WebView] where a new page is going to load
     */
    fun onNewPageWillLoad(webView: WebView) {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.NEW_PAGE_WILL_LOAD).addWebView(webView)
        )

        // Check if scheme of newUrl is either an allowed url type. Reject if otherwise
        val newUrl = webView.url
        val isSchemeRejected =
            newUrl?.let {
                val allowedUrlSchemes = arrayOf("file", "http", "https")
                // If parsing throws, the check falls back to whether the raw URL starts with an
                // allowed scheme name.
                try {
                    val scheme = Uri.parse(newUrl).scheme
                    !allowedUrlSchemes.contains(scheme)
                } catch (e: Throwable) {
                    // Fall back to comparing the URL's prefix
                    !allowedUrlSchemes.any { urlPrefix ->
                        return@any it.startsWith(urlPrefix)
                    }
                }
            } ?: false

        // A rejected page gets no hooks, message bridge, init script or theme.
        if (isSchemeRejected) {
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.NEW_PAGE_WILL_LOAD_REJECTED).addWebView(webView)
            )
            error("Failed to load new page in webView with URL: ${webView.url}. " +
                "Error: URL scheme is invalid")
            return
        }

        // in case if we have the wrapper, set up the related hooks in the new page
        val wrapper: WebViewWrapper? = findWrapper(webView)
        // An unknown WebView is only logged and is not added; only addWebView creates wrappers.
        if (wrapper == null) {
            error("Wrapper hasn't been registered, can't update hooks.")
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper
                    .eventWithMessage(
                        "newPageWillLoadFailed",
                        "Wrapper hasn't been registered, can't update hooks."
                    )
                    .addWebView(webView)
            )
        } else {
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.NEW_PAGE_WILL_LOAD_IN_WEB_VIEW).addWebView(webView)
            )
            // Repeats the setup from addWebView without applyWebViewType, because the new page
            // needs its hooks, bridge and script set up again.
            wrapper.applyWebViewState()
            wrapper.injectHook()
            wrapper.injectMessageBridge()
            wrapper.runInitScript()
            wrapper.applyTheme()
            debug("New page is set up and loaded in webView with URL: ${webView.url}")
        }
    }

    /**
     * Removes a [WebViewWrapper] from this WrapperManager.
     *
     * @param wrapper [WebViewWrapper] to remove
     */
    fun removeWrapper(wrapper: WebViewWrapper) {
        // This only drops the wrapper from this manager's list; its bridge and WebView are left as
        // they are.
        wrappers.remove(wrapper)
    }

    /**
     * Reapplies the web view type and state of all wrappers.
     */
    fun refreshAll() {
        // Reapplies configuration only; scripts and the theme are not injected again.
        wrappers.forEach { wrapper ->
            wrapper.applyWebViewType()
            wrapper.applyWebViewState()
        }
    }

    /**
     * Finds the related [WebViewWrapper] of this WrapperManager.
     *
     * @param webView [WebView] to look up
     *
     * @return [WebViewWrapper] that matches the given [WebView] or null
     */
    fun findWrapper(webView: WebView): WebViewWrapper? {
        // A linear scan by equality. An unowned wrapper whose WebView has been collected returns
        // null and never matches.
        return wrappers.find { it.getWebView() == webView }
    }
}
