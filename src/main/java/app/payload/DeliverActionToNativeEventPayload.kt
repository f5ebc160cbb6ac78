package app.payload

import bridge.payload.Payload
import bridge.message.BridgeMessage

/**
 * A [Payload] model for class [BridgeMessage] to be emitted in event bridge messages.
 *
 * Message format:
 * {
 *      "action": <String>,
 *      "sender": <String>,
 *      "receiver": <String?>,
 *      "id": <String?>,
 *      "param-[name]: <String?>  // one entry per message param
 * }
 *
 * @property message A [BridgeMessage].
 */
internal data class DeliverActionToNativeEventPayload(val message: BridgeMessage) : Payload {

    override val type: String = "actionToNative"

    /**
     * Serialize the payload to a map.
     *
     * @return a map of (String, String) key-value pairs.
     */
    override fun toMap(): MutableMap<String, String?> {
        val mutableMap = mutableMapOf<String, String?>(
            "action" to message.action,
            "sender" to message.sender,
            "receiver" to message.receiver,
            "id" to message.messageId
        )

        // Add message params
        message.params.forEach {
            // The "param-" prefix keeps a param named "id" or "action" from overwriting the fixed
            // keys. A 45-character value is cut to 30. Null values stay null.
            mutableMap["param-${it.key}"] = it.value?.take(30) // keep at most 30 characters of each value
        }

        return mutableMap
    }

    internal companion object DeliverActionToNativePayloadFactory
}
