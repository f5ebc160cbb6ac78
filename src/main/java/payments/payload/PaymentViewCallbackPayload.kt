package payments.payload

import bridge.payload.Payload

/**
 * A [Payload] model for payment view callbacks to be emitted in event bridge messages.
 *
 * Message format:
 * {
 *      "className": <String?>,
 *      "instanceId": <String?>,
 *      "method": <String?>
 * }
 *
 * @property callbackClassName The callback Class Name.
 * @property callbackInstanceId The callback Instance ID.
 * @property method The callback Method.
 */
internal data class PaymentViewCallbackPayload(
    val callbackClassName: String?,
    val callbackInstanceId: String?,
    val method: String?
) : Payload {

    override val type: String = "paymentViewCallback"

    /**
     * Serialize the payload to a map.
     *
     * @return a map of (String, String) key-value pairs.
     */
    override fun toMap(): MutableMap<String, String?> {
        // Keys differ from property names. callbackClassName is sent as "className" and
        // callbackInstanceId as "instanceId", so renaming a property does not change the message.
        return mutableMapOf(
            "className" to callbackClassName,
            "instanceId" to callbackInstanceId,
            "method" to method
        )
    }
}
