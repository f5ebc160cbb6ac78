/*
 * Identifies a WebViewWrapper by its hash string, with type "webViewWrapper". A null wrapper gives
 * a null instanceId.
 */
package bridge.payload

import app.utils.toHashString
import view.role.WebViewWrapper

internal class WebViewWrapperPayload(
    val instanceId: String?,
) : Payload {
    override fun toMap(): Map<String, Any?> =
        mutableMapOf(
            "instanceId" to instanceId,
        )

    override val type: String = "webViewWrapper"

    companion object Factory {
        fun create(webViewWrapper: WebViewWrapper?): WebViewWrapperPayload = WebViewWrapperPayload(webViewWrapper?.toHashString())
    }
}
