package client

import android.webkit.WebChromeClient
import android.webkit.WebView
import app.utils.WeakDelegate
import browser.messages.DependencyContainer

/** The chrome client of a web view the SDK wraps itself: a page closing its window closes it. */
internal class WrapperWebChromeClient(
    dependencyContainer: DependencyContainer?,
    private val onCloseWindow: () -> Unit
) : WebChromeClient() {

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
        onCloseWindow()
    }
}
