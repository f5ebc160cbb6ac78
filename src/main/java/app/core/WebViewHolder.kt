package app.core

import android.webkit.WebView
import view.role.WebViewWrapper
import java.lang.ref.WeakReference

/** Holds a component's web view, and the wrapper the SDK made for it, weakly. */
internal class WebViewHolder(val webViewRef: WeakReference<WebView?>) {
    var wrapperRef: WeakReference<WebViewWrapper>? = null
}
