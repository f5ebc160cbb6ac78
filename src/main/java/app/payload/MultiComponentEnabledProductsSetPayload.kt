/*
 * Sends the enabled products as a "component" payload, joined into one comma-separated string of
 * product values.
 */
package app.payload

import bridge.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaProduct

data class MultiComponentEnabledProductsSetPayload(val products: Collection<KlarnaProduct>) : Payload {

    override val type: String get() = "component"

    /**
     * Unlike KlarnaComponentPayload, products is non-null here, so this entry is never null.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "products" to products.joinToString(separator = ",") { it.value }
        )
    }

}
