package lh

import bridge.payload.Payload

/**
 * Analytics payload of a token exchange request.
 */
internal data class TokenExchangeRequest(val grantType: String?, val redirectUri: String?) : Payload {
    override val type: String = "signInTokenExchangeRequest"

    override fun toMap(): Map<String, Any?> = mapOf("grantType" to grantType, "redirectUri" to redirectUri)
}
