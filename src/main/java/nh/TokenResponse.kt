package nh

import auth.AuthorizationToken
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of the token endpoint's answer.
 */
@Serializable
internal data class TokenResponse(
    @SerialName("access_token") val accessToken: String? = null,
    @SerialName("refresh_token") val refreshToken: String? = null,
    @SerialName("id_token") val idToken: String? = null,
    @SerialName("expires_in") val expiresIn: Long? = null,
    @SerialName("scope") val scope: String? = null,
    @SerialName("token_type") val tokenType: String? = null
) {
    fun toAuthorizationToken() = AuthorizationToken(accessToken, refreshToken, idToken, expiresIn, scope, tokenType)
}
