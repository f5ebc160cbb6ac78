/*
 * Pairs a key with its value, passes the value through masked(), and uses type "keyValueData".
 */
package bridge.payload

import app.utils.masked

internal data class KeyValueDataPayload(
    val key: String?,
    val value: String?,
) : Payload {

    override val type: String = "keyValueData"

    override fun toMap(): Map<String, Any?> =
        mutableMapOf(
            "key" to key,
            "value" to value.masked(),
        )
}
