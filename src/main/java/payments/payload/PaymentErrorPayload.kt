package payments.payload

import app.payments.ActionType
import app.utils.toJsonArray
import bridge.payload.Payload

/**
 * A [Payload] model for payment errors to be emitted in event bridge messages.
 *
 * Message format:
 * {
 *      "action": <String?>,
 *      "invalidFields": <String?>,
 *      "isFatal": <String?>,
 *      "isPublic": <String?>
 * }
 *
 * @property action The ActionType.
 * @property invalidFields The List of Invalid Fields.
 * @property isFatal Determine if associated Error is Fatal.
 * @property isPublic Determine if associated Error is Public.
 */
internal data class PaymentErrorPayload(
    val action: ActionType?,
    val invalidFields: List<*>?,
    val isFatal: Boolean?,
    val isPublic: Boolean?
) : Payload {

    override val type: String = "paymentsError"

    /**
     * Serialize the payload to a map.
     *
     * @return a map of (String, String) key-value pairs.
     */
    override fun toMap(): MutableMap<String, String?> {
        // A null list gives a null entry. Otherwise the list is sent as the text of its JSON
        // array, because map values must be strings.
        val arrayToList = invalidFields?.toJsonArray()
        // isFatal and isPublic become "true" or "false", or null when not given.
        return mutableMapOf(
            "action" to action?.value,
            "invalidFields" to arrayToList?.toString(),
            "isFatal" to isFatal?.toString(),
            "isPublic" to isPublic?.toString()
        )
    }

    internal companion object PaymentErrorPayloadFactory
}
