package payments.payload

import app.payments.ActionType
import bridge.payload.Payload

/**
 * A [Payload] model for payment actions to be emitted in event bridge messages.
 *
 * Message format:
 * {
 *      "action": <String>,
 *      "sessionId": <String>,
 *      "merchantName": <String>,
 *      "purchaseCountry": <String>,
 *      "sessionData": <String>,
 *      "autoFinalize": <Boolean?>,
 *      "authToken": <String?>,
 *      "showForm": <Boolean?>,
 *      "approved": <Boolean?>,
 *       "finalizeRequired": <Boolean?>
 * }
 *
 * @property action The ActionType.
 * @property sessionId The Session ID.
 * @property merchantName The Merchant Name.
 * @property purchaseCountry The Purchase Country.
 * @property sessionData The Session Data.
 * @property autoFinalize The Auto Finalize Boolean.
 * @property authToken The Authorization Token.
 * @property showForm The Show Form Boolean.
 * @property approved The Approved Boolean.
 * @property finalizeRequired The Finalize Required Boolean.
 */
internal data class PaymentActionPayload(
    val action: ActionType?,
    val sessionId: String?,
    val merchantName: String?,
    val purchaseCountry: String?,
    val sessionData: String?,
    val autoFinalize: Boolean?,
    val authToken: String?,
    val showForm: Boolean?,
    val approved: Boolean?,
    val finalizeRequired: Boolean?
) : Payload {

    override val type: String = "payments"

    /**
     * Serialize the payload to a map.
     *
     * @return a map of (String, String) key-value pairs.
     */
    override fun toMap(): MutableMap<String, String?> {
        // Null fields stay in the map as null values instead of being left out, so all ten keys
        // are always present. Booleans become "true" or "false". Action is sent as its value
        // property.
        return mutableMapOf(
            "action" to action?.value,
            "sessionId" to sessionId,
            "merchantName" to merchantName,
            "purchaseCountry" to purchaseCountry,
            "sessionData" to sessionData,
            "autoFinalize" to autoFinalize?.toString(),
            "authToken" to authToken,
            "showForm" to showForm?.toString(),
            "approved" to approved?.toString(),
            "finalizeRequired" to finalizeRequired?.toString()
        )
    }

    /**
     * Only action has no default, so callers name just the fields an action carries. For example,
     * create(action, sessionId = id) leaves the other eight fields null.
     */
    internal companion object PaymentActionPayloadFactory {
        /**
         * Creates a [PaymentActionPayload]; every omitted field is null.
         */
        fun create(
            action: ActionType?,
            sessionId: String? = null,
            merchantName: String? = null,
            purchaseCountry: String? = null,
            sessionData: String? = null,
            autoFinalize: Boolean? = null,
            authToken: String? = null,
            showForm: Boolean? = null,
            approved: Boolean? = null,
            finalizeRequired: Boolean? = null
        ): PaymentActionPayload {
            return PaymentActionPayload(
                action,
                sessionId,
                merchantName,
                purchaseCountry,
                sessionData,
                autoFinalize,
                authToken,
                showForm,
                approved,
                finalizeRequired
            )
        }
    }
}
