package bridge

import android.graphics.Rect
import app.core.MainController
import app.utils.WeakDelegate
import browser.messages.DependencyContainer

/**
 * Native actions a page asks of the view that shows it.
 */
internal class Bridge(controller: MainController, dependencyContainer: DependencyContainer?) {

    private val controller by WeakDelegate(controller)

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    /**
     * Scrolls the rectangle of the primary web view given in page pixels into sight.
     */
    fun scrollTo(top: Int, left: Int, width: Int, height: Int, animated: Boolean) {
        val webView = controller?.webViewRegistry?.primaryWebView() ?: return
        val density = webView.resources.displayMetrics.density
        val rect = Rect(
            (left * density).toInt(),
            (top * density).toInt(),
            ((left + width) * density).toInt(),
            ((top + height) * density).toInt()
        )
        webView.requestRectangleOnScreen(rect, !animated)
    }
}
