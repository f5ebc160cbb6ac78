package app.payload

import bridge.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaTheme

/**
 * A [Payload] model for the input component theme to be emitted in event bridge messages.
 *
 * Message format:
 * {
 *      "theme": <String>,
 * }
 *
 * @property theme The KlarnaTheme.
 */
internal data class ComponentThemeSetPayload(val theme: KlarnaTheme) : Payload {

    override val type: String = "component"

    /**
     * Serialize the payload to a map.
     *
     * @return a map of (String, String) key-value pairs.
     */
    override fun toMap(): MutableMap<String, String?> {
        // The theme is sent as its toString() text, so this entry is never null.
        return mutableMapOf(
            "theme" to theme.toString()
        )
    }
}
