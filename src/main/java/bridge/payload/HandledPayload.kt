package bridge.payload

/**
 * Whether a page message found a native handler.
 */
internal data class HandledPayload(
    val handled: Boolean,
) : Payload {

    override val type: String = "handled"

    override fun toMap(): Map<String, Any?> = mutableMapOf("handled" to handled.toString())
}
