package core

import action.ActionMessageListener
import android.webkit.WebView
import app.core.MainController
import app.core.NativeFunctionHandler
import browser.messages.DependencyContainer
import messaging.MessageQueueController
import view.role.ActionSourceRole
import view.role.WebViewWrapper
import view.role.WrapperManager
import java.lang.ref.WeakReference

/**
 * Joins a component's web views to native code: it owns the message queue, the wrappers of the
 * web views and the native controller, and takes the handlers the controller dispatches page
 * messages to.
 */
internal class CommonSDKController(dependencyContainer: DependencyContainer?) {

    private val messageQueueController = MessageQueueController()

    private val wrapperManager = WrapperManager(dependencyContainer, WeakReference(messageQueueController))

    /**
     * The native side of the message queue.
     */
    val fullscreenController = MainController(
        dependencyContainer,
        WeakReference(messageQueueController),
        WeakReference(wrapperManager)
    )

    /**
     * Wraps [webView] as a primary web view, so that its page can message native code.
     *
     * @return the wrapper, or null if it could not be made
     */
    fun registerWebView(webView: WebView, category: String?): WebViewWrapper? =
        wrapperManager.addWebView(webView, ActionSourceRole.PRIMARYUNOWNED, category)?.also {
            fullscreenController.webViewRegistry.addWebView(it)
        }

    fun registerMessageHandler(handler: ActionMessageListener) {
        fullscreenController.addActionMessenger(handler)
    }

    fun registerNativeFunctionHandler(handler: NativeFunctionHandler) {
        fullscreenController.addHandler(handler)
    }

    /**
     * Sets a newly loaded page of [webView] up for messaging again.
     */
    fun handlePageFinished(webView: WebView) {
        wrapperManager.onNewPageWillLoad(webView)
    }
}
