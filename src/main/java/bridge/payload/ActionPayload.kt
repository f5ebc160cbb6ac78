/*
 * Wraps one action name in a one-entry map with type "action".
 */
package bridge.payload

internal data class ActionPayload(
    val name: String,
) : Payload {

    override val type: String = "action"

    override fun toMap(): Map<String, Any?> = mutableMapOf("name" to name)
}
