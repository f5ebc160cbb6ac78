/*
 * Encodes AnalyticsEventPayloads as a map from payload type to a string-to-string map, built from
 * AnalyticsEventPayloads.toMap. Only encoding is supported, and deserialize always throws.
 */
package analytics.event

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class AnalyticsEventPayloadsSerializer : KSerializer<AnalyticsEventPayloads> {
    private val payloadsTag = "payloads"

    /**
     * The value serializer comes from AnalyticsPayloadSerializer, so each inner payload is written
     * as a plain string map.
     */
    private val payloadSerializer: KSerializer<Map<String, Map<String, String>>> =
        MapSerializer(String.serializer(), AnalyticsPayloadSerializer().getSerializer())

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("AnalyticsEventPayloads") {
            element(payloadsTag, payloadSerializer.descriptor)
        }

    override fun serialize(encoder: Encoder, value: AnalyticsEventPayloads) {
        encoder.writePayloads(value)
    }

    override fun deserialize(decoder: Decoder): AnalyticsEventPayloads {
        throw UnsupportedOperationException("Deserialization is not supported")
    }

    private fun Encoder.writePayloads(payloads: AnalyticsEventPayloads) {
        // Payloads without any non-null value are skipped; null values of the kept ones become empty strings
        val state = payloads.toMap()
            .filterValues { payload -> payload.mapNotNull { (k, v) -> v?.let { k to it } }.toMap().isNotEmpty() }
            .mapValues { (_, v) -> v.mapValues { it.value ?: "" } }

        // For example, {"sdk": {"v": "1", "x": null}, "err": {"c": null}} is encoded as {"sdk":
        // {"v": "1", "x": ""}}, because err has no non-null value.
        encodeSerializableValue(payloadSerializer, state)
    }
}
