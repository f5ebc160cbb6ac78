package bridge.payload

/**
 * Whether an operation succeeded.
 */
internal data class SuccessPayload(val success: Boolean) : Payload {

    override val type: String = "success"

    override fun toMap(): Map<String, Any?> = mutableMapOf("success" to success.toString())
}
