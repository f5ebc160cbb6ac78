/*
 * Holds one action message: routing fields, untyped params and the source role.
 */
package action

internal data class ActionMessage(
    val action: String,
    val messageId: String,
    val receiver: String,
    val sender: String,
    val params: Map<String, Any?>,
    val source: ActionMessageSource,
)
