package lh

import bridge.payload.Payload
import nh.IdTokenPayload

/**
 * Analytics payload of a validated ID token: its claims without the nonce.
 */
internal object IdTokenEvents {
    val payload = Summary

    object Summary {
        fun summary(idToken: IdTokenPayload): Payload = IdTokenSummary(idToken)
    }

    private data class IdTokenSummary(val idToken: IdTokenPayload) : Payload {
        override val type: String = "idToken"

        override fun toMap(): Map<String, Any?> = mapOf(
            "issuer" to idToken.issuer,
            "audience" to idToken.audienceText(),
            "expiresAt" to idToken.expiresAt?.toString(),
            "authTime" to idToken.authTime?.toString()
        )
    }
}
