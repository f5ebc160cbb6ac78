package idp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The identity provider's OpenID configuration (.well-known/openid-configuration), the members used.
 */
@Serializable
internal data class IdpConfiguration(
    @SerialName("issuer") val issuer: String? = null,
    @SerialName("authorization_endpoint") val authorizationEndpoint: String? = null,
    @SerialName("token_endpoint") val tokenEndpoint: String? = null
)
