/*
 * Sends a single url, which may be null, across the bridge as a payload of type zennoTorUrl.
 */
package express.payload

import bridge.payload.Payload

internal data class ZennoTorLoadURLPayload(val url: String?) : Payload {
    private val key = "zennoTorUrl"
    override val type: String get() = key
    override fun toMap(): Map<String, Any?> = mutableMapOf(
        "url" to url
    )
}
