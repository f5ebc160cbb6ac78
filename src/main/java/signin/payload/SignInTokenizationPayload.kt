package signin.payload

import bridge.payload.Payload

/**
 * [Payload] of type "signInTokenization".
 * [toMap] returns the payload as a [Map].
 */
internal data class SignInTokenizationPayload(val tokenizationId: String?) : Payload {
    companion object {
        private const val TYPE = "signInTokenization"
    }

    override val type: String = TYPE

    /**
     * The key is present even when tokenizationId is null.
     */
    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf("tokenizationId" to tokenizationId)
    }
}
