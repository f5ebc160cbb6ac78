/*
 * Wraps a non-null URL string as a "url" payload with one "url" entry.
 */
package app.payload

import bridge.payload.Payload

data class URLPayload(val url: String) : Payload {

    override val type: String get() = "url"

    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "url" to url
        )
    }

}
