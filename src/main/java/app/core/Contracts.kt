package app.core

import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * What keeps the state of a controller's web views (its [view.role.WrapperManager]).
 */
interface WebViewStateContract

/**
 * The components (views) a controller's messages act on.
 */
interface ComponentsContract {
    /** The component's own web view. */
    val webView: WeakReference<WebView?>
}
