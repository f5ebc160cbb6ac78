/*
 * Shared registry mapping sequential integer ids to wrappers held by weak reference, so
 * registering never keeps a wrapper alive.
 */
package view.role

import androidx.annotation.VisibleForTesting
import java.lang.ref.WeakReference

internal class WebViewRegistry {
    private val webViews = mutableMapOf<Int, WeakReference<WebViewWrapper>>()

    fun register(webView: WebViewWrapper): Int {
        synchronized(webViews) {
            // nextId lives in the companion, so this second lock serializes id assignment across
            // all registry instances.
            synchronized(WEBVIEW_REGISTRY_LOCK) {
                val id = nextId
                nextId++
                webViews[id] = WeakReference(webView)
                return id
            }
        }
    }

    /**
     * Null when the id was never registered, was unregistered, or its wrapper was collected.
     */
    fun find(id: Int): WebViewWrapper? {
        return synchronized(webViews) { webViews[id]?.get() }
    }

    fun unregister(id: Int?) {
        id?.let {
            synchronized(webViews) {
                webViews.remove(it)
            }
        }
    }

    companion object {
        private const val WEBVIEW_REGISTRY_LOCK: String = "WebViewRegistryLock"

        @VisibleForTesting
        internal var nextId: Int = 0
        private val instance = WebViewRegistry()

        val registry: WebViewRegistry
            get() = instance
    }
}
