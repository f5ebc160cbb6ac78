/*
 * Turns the result of a sign-in token exchange into an analytics payload. Its type is the fixed
 * event name, and its map carries the token type, scope and expiry as strings.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import bridge.payload.Payload

internal data class SignInTokenExchangeResponsePayload(
    val tokenType: String?,
    val scope: String?,
    val expiresIn: String?
) : Payload {

    val eventName: String = "signInTokenExchangeResponse"

    override val type: String
        get() = eventName

    override fun toMap(): MutableMap<String, String?> = mutableMapOf(
        "tokenType" to tokenType,
        "scope" to scope,
        "expiresIn" to expiresIn
    )

    companion object {
        // A null token still yields a payload, with all three map values null.
        fun fromToken(response: KlarnaSignInToken?): SignInTokenExchangeResponsePayload {
            return SignInTokenExchangeResponsePayload(
                tokenType = response?.tokenType,
                scope = response?.scope,
                expiresIn = response?.expiresIn
            )
        }
    }
}
