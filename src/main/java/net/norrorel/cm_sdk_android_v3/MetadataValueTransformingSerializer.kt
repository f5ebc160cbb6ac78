package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * Metadata serializer to handle both string and numeric metadata values
 */
object MetadataValueTransformingSerializer : kotlinx.serialization.json.JsonTransformingSerializer<MetadataValue>(MetadataValue.serializer()) {
    override fun transformDeserialize(element: kotlinx.serialization.json.JsonElement): kotlinx.serialization.json.JsonElement {
        return try {
            val type = when {
                element is kotlinx.serialization.json.JsonPrimitive && element.isString -> "string"
                // Numbers within Long range are tagged "int". Everything else is tagged "string".
                element is kotlinx.serialization.json.JsonPrimitive && (element.intOrNull != null || element.longOrNull != null) -> "int"
                else -> "string"
            }
            
            // Convert long values to int; JSON null becomes an empty string
            val value = when {
                // Any unquoted number within Long range is rewritten as an Int number here.
                element is kotlinx.serialization.json.JsonPrimitive && !element.isString && element.longOrNull != null -> {
                    // toInt keeps only the low 32 bits, e.g. 4294967297 becomes 1.
                    kotlinx.serialization.json.JsonPrimitive(element.long.toInt())
                }
                // JsonNull reaches this branch because its content never parses as a Long, and it
                // was tagged "string" above.
                element is kotlinx.serialization.json.JsonNull -> {
                    kotlinx.serialization.json.JsonPrimitive("")
                }
                // Strings keep their text; decimals, booleans, objects and arrays become a string of
                // their JSON text.
                else -> kotlinx.serialization.json.JsonPrimitive((element as? kotlinx.serialization.json.JsonPrimitive)?.content ?: element.toString())
            }
            
            kotlinx.serialization.json.JsonObject(mapOf(
                "type" to kotlinx.serialization.json.JsonPrimitive(type),
                "value" to value
            ))
        } catch (e: Exception) {
            // Fallback to empty string
            kotlinx.serialization.json.JsonObject(mapOf(
                "type" to kotlinx.serialization.json.JsonPrimitive("string"),
                "value" to kotlinx.serialization.json.JsonPrimitive("")
            ))
        }
    }
}
