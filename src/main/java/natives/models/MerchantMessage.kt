/*
 * Holds a named message with a string body and error and fatal flags; create builds one from a
 * parameter map, or returns null if name, body or isError is absent. The body is parsed into map
 * once, on first access.
 */
package natives.models

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import logging.debug
import app.utils.JsonHolder

data class MerchantMessage(
    val name: String,
    val body: String,
    val isError: Boolean,
    val isFatal: Boolean,
) {
    // Body parsed as a JSON object: primitives become plain values, nested objects their JSON text.
    val map: Map<String, Any?> by lazy {
        // Left empty when the body is not a JSON object, so readers get no entries instead of an
        // error.
        val _map = mutableMapOf<String, Any?>()
        val jsonObject: JsonObject? = try {
            JsonHolder.json.decodeFromString(JsonObject.serializer(), body)
        } catch (e: Throwable) {
            JsonHolder.debug("Failed to deserialize object from string: ${e.message}")
            null
        }
        jsonObject?.entries?.forEach {
            // Non-string primitives try boolean, then long, then double, so 3 gives Long 3, 3.5
            // gives Double 3.5 and JSON null gives null; arrays stay as JSON elements.
            val value: Any? = when (it.value) {
                is JsonPrimitive -> {
                    val primitive = it.value as JsonPrimitive
                    when {
                        primitive.isString -> primitive.content
                        else -> primitive.booleanOrNull ?: primitive.longOrNull ?: primitive.doubleOrNull
                    }
                }
                is JsonObject -> {
                    it.value.toString()
                }
                else -> it.value
            }

            _map[it.key] = value
        }
        _map
    }

    companion object {
        fun create(params: Map<String, Any>): MerchantMessage? {
            // Entries must be Strings; toBoolean is true only for "true" in any case, and a
            // missing isFatal means false.
            val name = params["name"] as String?
            val body = params["body"] as String?
            val isError = (params["isError"] as String?)?.toBoolean()
            val isFatal = (params["isFatal"] as String?)?.toBoolean() ?: false

            return if (name != null && body != null && isError != null) {
                MerchantMessage(name, body, isError, isFatal)
            } else {
                debug("Failed to create merchant message object. One of these values is missing: name: $name, body: $body, isError: $isError")
                null
            }
        }
    }
}
