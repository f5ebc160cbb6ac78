package lh

import bridge.payload.Payload

/**
 * Analytics payload of a token exchange response; the tokens themselves are left out.
 */
internal data class TokenSummary(val tokenType: String?, val scope: String?, val expiresIn: Long?) : Payload {
    override val type: String = "signInTokenExchangeResponse"

    override fun toMap(): Map<String, Any?> =
        mapOf("tokenType" to tokenType, "scope" to scope, "expiresIn" to expiresIn?.toString())
}
