package payments.payload

import app.platform.getActivity
import app.utils.toHashString
import bridge.payload.Payload
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction

/**
 * A [Payload] model for payment views to be emitted in event bridge messages.
 *
 * Message format:
 * {
 *      "category": <String>,
 *      "isAvailable": <String>,
 *      "isLoaded": <String>,
 *      "deprecated": <String>
 *      "instanceId": <String>,
 *      "windowClassName": <String>,
 * }
 *
 * @property category The Payment Category.
 * @property isAvailable Determine if Method is Available.
 * @property isLoaded Determine if Method is Loaded.
 * @property deprecated Determine if Method is Deprecated.
 * @property instanceId The Instance ID.
 * @property windowClassName The Window Class Name.
 */
internal data class PaymentViewPayload(
    val category: String?,
    val isAvailable: Boolean?,
    val isLoaded: Boolean?,
    val deprecated: Boolean?,
    val instanceId: String?,
    val windowClassName: String?
) : Payload {

    override val type: String = "paymentView"

    /**
     * Serialize the payload to a map.
     *
     * @return a map of (String, String) key-value pairs.
     */
    override fun toMap(): MutableMap<String, String?> {
        // Booleans are sent as "true" or "false", and null fields stay in the map as null values.
        return mutableMapOf(
            "category" to category,
            "isAvailable" to isAvailable?.toString(),
            "isLoaded" to isLoaded?.toString(),
            "deprecated" to deprecated?.toString(),
            "instanceId" to instanceId,
            "windowClassName" to windowClassName
        )
    }

    internal companion object PaymentViewPayloadFactory {
        /**
         * Creates a [PaymentViewPayload] from a payment view; its fields are null when there is none.
         */
        fun fromAbstraction(abstraction: PaymentViewAbstraction?): PaymentViewPayload {
            // With a null abstraction, every field except deprecated is null.
            val category = abstraction?.category
            val isAvailable = abstraction?.isAvailable()
            val isLoaded = abstraction?.isLoaded()
            // This field is never null. A null abstraction, or any abstraction that is not a
            // KlarnaPaymentView, gives true.
            val deprecated = abstraction !is KlarnaPaymentView
            val instanceId = abstraction?.toHashString()
            // windowClassName is also null when getActivity() finds no activity for the
            // abstraction.
            val windowClassName = abstraction?.getActivity()?.javaClass?.name

            return PaymentViewPayload(
                category,
                isAvailable,
                isLoaded,
                deprecated,
                instanceId,
                windowClassName
            )
        }
    }
}
