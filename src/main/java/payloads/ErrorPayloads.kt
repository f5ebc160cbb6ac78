package payloads

import bridge.payload.ErrorPayload
import bridge.payload.MapPayload
import bridge.payload.Payload

/**
 * Analytics payloads of a failed authorization redirect.
 */
internal object ErrorPayloads {
    fun error(error: String?, errorDescription: String?): Payload = ErrorPayload.create(error, errorDescription)

    fun state(state: String?): Payload = ValuePayload("redirectState", mapOf("state" to state))

    fun uri(uri: String?): Payload = ValuePayload("redirectUri", mapOf("uri" to uri))

    private class ValuePayload(override val type: String, params: Map<String, Any?>) : MapPayload(params)
}
