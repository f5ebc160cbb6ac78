package bridge.payload

/**
 * A free text message of an event.
 */
internal data class MessagePayload(val message: String?) : Payload {

    override val type: String = "message"

    override fun toMap(): Map<String, Any?> = mutableMapOf("message" to message)
}
