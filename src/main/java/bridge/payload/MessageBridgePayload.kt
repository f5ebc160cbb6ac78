/*
 * Reports the bridge version as payload type "messageBridge", built either from a bridge message
 * or from a web-view wrapper.
 */
package bridge.payload

import view.role.WebViewBridgeMessage
import view.role.WebViewWrapper

/**
 * The message bridge's version, taken from a [WebViewBridgeMessage] or a [WebViewWrapper].
 */
internal data class MessageBridgePayload(
    val version: String?
) : Payload {

    override val type: String = "messageBridge"

    override fun toMap() = mutableMapOf(
        "version" to version,
    )

    companion object {
        // A null message or bridgeData gives a null version, which toMap still sends under its
        // key.
        fun fromResponse(message: WebViewBridgeMessage?) = MessageBridgePayload(
            version = message?.bridgeData?.bridgeVersion
        )

        // Uses the wrapper's page id as the version.
        fun fromSession(wrapper: WebViewWrapper?) = MessageBridgePayload(
            version = wrapper?.getPageId()
        )
    }
}
