/*
 * Flattens a bridge message exchanged with a web view into a string map for an analytics payload
 * of type "webViewMessage". create copies the message fields, and a null message yields a payload
 * whose fields are all null.
 */
package bridge.payload

import app.utils.masked
import bridge.message.BridgeMessage

/**
 * Payload describing a message exchanged with a web view.
 */
internal data class WebViewMessagePayload(
    val action: String?,
    val sender: String?,
    val receiver: String?,
    val params: Map<String, String?>?,
    val id: String?
) : Payload {

    private val messageType = "webViewMessage"

    override val type: String get() {
        return messageType
    }

    override fun toMap(): Map<String, String?> {
        val map = mutableMapOf<String, String?>()
        map["action"] = action
        map["sender"] = sender
        map["id"] = id
        map["receiver"] = receiver
        if (!params.isNullOrEmpty()) {
            // Each param becomes its own key with a "param-" prefix and a masked value; for
            // example, url becomes "param-url". Null or empty params leave a single "params" key
            // set to null.
            params.forEach { (key: String, value: String?) -> map["param-$key"] = value.masked() }
        } else {
            map["params"] = null
        }
        return map
    }

    companion object Factory {
        fun create(message: BridgeMessage?): WebViewMessagePayload {
            return WebViewMessagePayload(
                action = message?.action,
                sender = message?.sender,
                receiver = message?.receiver,
                params = message?.params,
                id = message?.messageId
            )
        }
    }
}
