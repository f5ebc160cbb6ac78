/*
 * Encodes a single Payload as a flat string-to-string map, with decoding left unimplemented. Its
 * map serializer is exposed through getSerializer, and AnalyticsEventPayloadsSerializer uses it as
 * the value serializer for each event payload.
 */
package analytics.event

import bridge.payload.Payload
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class AnalyticsPayloadSerializer : KSerializer<Payload> {
    private val stringMapSerializer: KSerializer<Map<String, String>> =
        MapSerializer(String.serializer(), String.serializer())
    private val payloadTag = "payload"

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("AnalyticsPayload") {
        element(payloadTag, stringMapSerializer.descriptor)
    }

    fun getSerializer() = stringMapSerializer

    override fun serialize(encoder: Encoder, value: Payload) {
        encoder.writePayload(value)
    }

    override fun deserialize(decoder: Decoder): Payload {
        TODO("Not yet implemented")
    }

    private fun Encoder.writePayload(payload: Payload) {
        // Unlike the event-level serializer, this drops null entries instead of writing empty
        // strings. For example, {"a" to 1, "b" to null} is encoded as {"a": "1"}.
        val state = payload.toMap().mapNotNull { (k, v) -> v?.let { k to it.toString() } }.toMap()
        encodeSerializableValue(stringMapSerializer, state)
    }
}
