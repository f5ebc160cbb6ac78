/*
 * Every payload supplies a type name and a toMap view, and the companion gives
 * AnalyticsPayloadSerializer as the serializer.
 */
package bridge.payload

import analytics.event.AnalyticsPayloadSerializer
import kotlinx.serialization.KSerializer

interface Payload {
    fun toMap(): Map<String, Any?>

    val type: String

    companion object {

        fun serializer(): KSerializer<*> = AnalyticsPayloadSerializer()
    }
}
