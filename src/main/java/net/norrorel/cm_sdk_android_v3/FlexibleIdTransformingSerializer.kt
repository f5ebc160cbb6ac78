package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.json.intOrNull

/**
 * Custom serializer for flexible IDs
 */
object FlexibleIdTransformingSerializer : kotlinx.serialization.json.JsonTransformingSerializer<FlexibleId>(FlexibleId.serializer()) {
    override fun transformDeserialize(element: kotlinx.serialization.json.JsonElement): kotlinx.serialization.json.JsonElement {
        return when {
            // Wraps a bare JSON string as {"type":"string","value":...} so the sealed class
            // decoder picks StringId.
            element is kotlinx.serialization.json.JsonPrimitive && element.isString -> {
                kotlinx.serialization.json.JsonObject(mapOf(
                    "type" to kotlinx.serialization.json.JsonPrimitive("string"),
                    "value" to element
                ))
            }
            // Only numbers that fit in Int reach IntId. Decimals, booleans and larger numbers fall
            // through.
            element is kotlinx.serialization.json.JsonPrimitive && element.intOrNull != null -> {
                kotlinx.serialization.json.JsonObject(mapOf(
                    "type" to kotlinx.serialization.json.JsonPrimitive("int"),
                    "value" to element
                ))
            }
            // Tagged objects, as written on encode, go straight to the sealed class decoder.
            element is kotlinx.serialization.json.JsonObject -> element
            else -> {
                // Null, arrays and non-integer primitives fail the whole decode.
                throw kotlinx.serialization.SerializationException("Invalid ID format")
            }
        }
    }
}
