/*
 * Turns a JSON object into a map from ConsentType to ConsentModeStatus: it matches each key
 * loosely against the enum names, reads each value as text, and skips entries it cannot use. It
 * only reads; writing throws.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ConsentModeMapSerializer : KSerializer<Map<ConsentType, ConsentModeStatus>> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ConsentModeMap")

    override fun deserialize(decoder: Decoder): Map<ConsentType, ConsentModeStatus> {
        // Needs a JsonDecoder because it works on the raw JSON tree rather than on descriptor
        // elements.
        val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("ConsentModeMapSerializer can only be used with JSON")
        val element = jsonDecoder.decodeJsonElement() as? JsonObject ?: throw SerializationException("Expected JSON object")
        
        val resultMap = mutableMapOf<ConsentType, ConsentModeStatus>()
        
        // A JSON object that is empty, or whose keys all fail to match, gives an empty map rather
        // than an error.
        for ((k, v) in element.jsonObject) {
            try {
                val consentType = ConsentType.entries.find {
                    // Ignores case and underscores on both sides, so a key "a_b" matches an entry
                    // named "AB". If two keys match the same entry, the one read later wins at the
                    // assignment below.
                    it.name.equals(k, ignoreCase = true) || it.name.replace("_", "").equals(k.replace("_", ""), ignoreCase = true)
                } ?: continue
                
                // Reading a nested object or array as a primitive throws; the catch below then
                // drops that entry.
                val statusRaw = v.jsonPrimitive.content.lowercase()
                // Only "granted", in any case, gives GRANTED. Every other value, including
                // "denied", "" and "yes", gives DENIED.
                val status = when (statusRaw) {
                    "granted" -> ConsentModeStatus.GRANTED
                    "denied" -> ConsentModeStatus.DENIED
                    else -> ConsentModeStatus.DENIED
                }
                
                resultMap[consentType] = status
            } catch (e: Exception) {
                // Entries that cannot be parsed are skipped.
            }
        }
        
        return resultMap
    }

    override fun serialize(encoder: Encoder, value: Map<ConsentType, ConsentModeStatus>) {
        throw NotImplementedError("Serializing ConsentMode map is not implemented")
    }
}
