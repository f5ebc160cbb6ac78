/*
 * Holds three lazily built kotlinx.serialization Json instances: a base one that ignores unknown
 * keys, a compact one that also sets explicitNulls off, and a pretty-printing one. The compact and
 * pretty instances copy the base settings by reading JsonHolder.json, so building either one also
 * builds the base. parseJsonOrNull uses the base instance to turn arbitrary text into a
 * JsonElement.
 */
package app.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import logging.debug

internal object JsonHolder {
    /**
     * lazy takes the provider object as its initializer, so each Json is created once, on first
     * access, in the default synchronized mode.
     */
    private val _json by lazy(JsonProvider)

    private val _compactJson by lazy(CompactJsonProvider)

    private val _prettyJson by lazy(PrettyJsonProvider)

    val json: Json get() = _json

    val compactJson: Json get() = _compactJson

    val prettyJson: Json get() = _prettyJson

    private object JsonProvider : () -> Json {
        override fun invoke(): Json = Json(builderAction = JsonConfigurer::configure)
    }

    private object CompactJsonProvider : () -> Json {
        /**
         * Json(from) copies the base configuration, so this instance also ignores unknown keys.
         */
        override fun invoke(): Json = Json(JsonHolder.json, builderAction = CompactJsonConfigurer::configure)
    }

    private object PrettyJsonProvider : () -> Json {
        override fun invoke(): Json = Json(JsonHolder.json, builderAction = PrettyJsonConfigurer::configure)
    }

    private object JsonConfigurer {
        fun configure(builder: JsonBuilder) {
            builder.ignoreUnknownKeys=true
        }
    }

    private object CompactJsonConfigurer {
        fun configure(builder: JsonBuilder) {
            // When encoding, null properties are omitted instead of written as null.
            builder.explicitNulls = false
        }
    }

    private object PrettyJsonConfigurer {
        fun configure(builder: JsonBuilder) {
            builder.prettyPrint = true
         }
    }

    /**
     * Null input returns null without logging; malformed text is logged at debug level with its
     * stack trace and also returns null.
     */
    fun parseJsonOrNull(jsonString: String?): JsonElement? {
        return jsonString?.let { runCatching { json.parseToJsonElement(jsonString) }.onFailure { debug("Failed to parse json from string: ${it.stackTraceToString()}") }.getOrNull() }
    }
}
