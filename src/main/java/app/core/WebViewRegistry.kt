/*
 * Tracks web view wrappers through weak references, so registering a wrapper does not keep it
 * alive. Wrappers added or removed here go to the owned list. The primary web view is looked up in
 * the owned list first, then the unowned one.
 */
package app.core

import android.webkit.WebView
import view.role.WebViewWrapper
import java.lang.ref.WeakReference

internal class WebViewRegistry(
    private val primaryOwnedWebView: MutableList<WeakReference<WebViewWrapper>> = mutableListOf(),
    private val primaryUnownedWebViews: MutableList<WeakReference<WebViewWrapper>> = mutableListOf(),
    private var primaryWebViewRef: WeakReference<WebViewWrapper>? = null
) {

    fun addWebView(wrapper: WebViewWrapper) {
        primaryOwnedWebView.add(WeakReference(wrapper))
    }

    fun removeWebView(wrapper: WebViewWrapper) {
        // The match is by equality with the referent, so references already cleared by the
        // collector are not matched and stay in the list.
        primaryOwnedWebView.removeAll { it.get() == wrapper }
    }

    /**
     * The web view of the first primary wrapper that is still alive.
     */
    fun primaryWebView(): WebView? =
        (primaryOwnedWebView + primaryUnownedWebViews).firstNotNullOfOrNull { it.get()?.getWebView() }
}
