/*
 * Identifies a WebView with type "webView". It records the WebView's URL, a hash-string instance
 * id, the class name of the hosting activity and the SDK web view type, which is stored under the
 * key "type".
 */
package bridge.payload

import android.webkit.WebView
import app.platform.getActivity
import app.utils.toHashString
import natives.models.SDKWebViewType

internal data class WebViewPayload(
    val webViewUrl: String?,
    val webViewInstanceId: String?,
    val windowClassName: String?,
    val webViewType: SDKWebViewType?,
) : Payload {

    override val type: String = "webView"

    override fun toMap(): Map<String, Any?> =
        mutableMapOf(
            "webViewUrl" to webViewUrl,
            "webViewInstanceId" to webViewInstanceId,
            "windowClassName" to windowClassName,
            "type" to webViewType?.value,
        )

    companion object Factory {
        fun create(
            webView: WebView?,
            webViewType: SDKWebViewType?,
        ): WebViewPayload =
            WebViewPayload(
                webView?.url?.replace("file://", ""),
                webView?.toHashString(),
                webView?.getActivity()?.javaClass?.name,
                webViewType,
            )
    }
}
