package core

import action.ActionMessageListener
import android.webkit.WebView
import app.core.MainController
import app.core.NativeFunctionHandler
import app.fullscreen.FullscreenHandler
import app.fullscreen.FullscreenMessageHandler
import app.lifecycle.ProcessObserver
import browser.messages.DependencyContainer
import messaging.MessageQueueController
import view.role.ActionSourceRole
import view.role.WebViewWrapper
import view.role.WrapperManager
import java.lang.ref.WeakReference

/**
 * Joins a component's web views to native code: it owns the message queue, the wrappers of the
 * web views and the native controller, and takes the handlers the controller dispatches page
 * messages to. [destroy] undoes the joining.
 */
internal class CommonSDKController(dependencyContainer: DependencyContainer?) {

    private val messageQueueController = MessageQueueController()

    private val wrapperManager = WrapperManager(dependencyContainer, WeakReference(messageQueueController))

    /**
     * The native side of the message queue.
     */
    val nativeController = MainController(
        dependencyContainer,
        WeakReference(messageQueueController),
        WeakReference(wrapperManager)
    )

    /**
     * The wrappers of the registered web views, and the fullscreen handlers among the message
     * handlers, for [destroy].
     */
    private val wrappers = mutableListOf<WebViewWrapper>()

    private val fullscreenHandlers = mutableListOf<FullscreenHandler>()

    /**
     * Wraps [webView] as a primary web view, so that its page can message native code.
     *
     * @return the wrapper, or null if it could not be made
     */
    fun registerWebView(webView: WebView, category: String?): WebViewWrapper? =
        wrapperManager.addWebView(webView, ActionSourceRole.PRIMARYUNOWNED, category)?.also {
            nativeController.webViewRegistry.addWebView(it)
            wrappers.add(it)
        }

    fun registerMessageHandler(handler: ActionMessageListener) {
        nativeController.addActionMessenger(handler)
        (handler as? FullscreenMessageHandler)?.let { fullscreenHandlers.add(it.fullscreenHandler) }
    }

    fun registerNativeFunctionHandler(handler: NativeFunctionHandler) {
        nativeController.addHandler(handler)
    }

    /**
     * Sets a newly loaded page of [webView] up for messaging again.
     */
    fun handlePageFinished(webView: WebView) {
        wrapperManager.onNewPageWillLoad(webView)
    }

    /**
     * Undoes the joining: the native controller's lifecycle observer leaves the process observer,
     * an open separate fullscreen is dismissed, and the wrappers leave the wrapper manager and the
     * registry and, with the native controller, the message queue.
     */
    fun destroy() {
        ProcessObserver.getInstance().removeObserver(nativeController.lifecycleManager)
        fullscreenHandlers.mapNotNull { it.separateFullscreenController }
            .filter { it.isDialogShowing() }
            .forEach { it.dismissDialog() }
        wrappers.forEach {
            wrapperManager.removeWrapper(it)
            nativeController.webViewRegistry.removeWebView(it)
            messageQueueController.removeReceiver(it)
        }
        wrappers.clear()
        messageQueueController.removeReceiver(nativeController)
    }
}
