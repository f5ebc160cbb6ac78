/*
 * Wraps one resource endpoint as a "component" payload with a single string entry.
 */
package app.payload

import bridge.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint

data class ComponentResourceEndpointSetPayload(
    val resourceEndpoint: KlarnaResourceEndpoint
) : Payload {

    override val type: String get() = "component"

    /**
     * Uses the endpoint's toString, while KlarnaComponentPayload sends the alternative's config
     * name for the same key.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "resourceEndpoint" to resourceEndpoint.toString()
        )
    }

}
