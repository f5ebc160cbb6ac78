/*
 * Flattens an ActionMessage into a string-keyed map with type "actionMessage". The create factory
 * copies the message fields, turns each param value into a string and JSON-encodes the source.
 * toMap then writes the fixed fields, plus one entry for each param.
 */
package bridge.payload

import action.ActionMessage
import action.ActionMessageSource
import app.utils.JsonHolder
import app.utils.masked

internal data class ActionMessagePayload(
    val id: String?,
    val action: String?,
    val sender: String?,
    val receiver: String?,
    val params: Map<String, String?>?,
    val source: String,
) : Payload {

    override val type: String = "actionMessage"

    override fun toMap(): Map<String, Any?> {
        val data =
            mutableMapOf<String, Any?>().apply {
                put("action", action)
                put("sender", sender)
                put("id", id)
                put("receiver", receiver)
                put("source", source)
            }
        // A null or empty params map gives a single "params" entry set to null. Otherwise each
        // param gets its own entry named "param-" plus its key, so key "id" becomes "param-id".
        // Each value is passed through masked().
        if (params.isNullOrEmpty()) {
            data["params"] = null
        } else {
            for ((key, value) in params) {
                data["param-$key"] = value.masked()
            }
        }
        return data
    }

    companion object Factory {
        /**
         * Param values are turned into strings with toString, and null values stay null. The
         * source is encoded with JsonHolder's shared Json instance.
         */
        fun create(actionMessage: ActionMessage): ActionMessagePayload =
            ActionMessagePayload(
                actionMessage.messageId,
                actionMessage.action,
                actionMessage.sender,
                actionMessage.receiver,
                actionMessage.params.mapValues { it.value?.toString() },
                JsonHolder.json.encodeToString(ActionMessageSource.serializer(), actionMessage.source),
            )
    }
}
