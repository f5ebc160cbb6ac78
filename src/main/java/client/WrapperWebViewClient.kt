package client

import android.webkit.WebView
import android.webkit.WebViewClient
import app.utils.WeakDelegate
import browser.messages.DependencyContainer
import view.role.WebViewWrapper

/**
 * The client of a web view the SDK wraps itself: each page it loads is set up for the message
 * bridge again.
 */
internal class WrapperWebViewClient(
    dependencyContainer: DependencyContainer?,
    webViewWrapper: WebViewWrapper
) : WebViewClient() {

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    private val webViewWrapper: WebViewWrapper? by WeakDelegate(webViewWrapper)

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webViewWrapper?.run {
            applyWebViewState()
            injectHook()
            injectMessageBridge()
            runInitScript()
            applyTheme()
        }
    }
}
