package nh

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Claims of the ID token (the JWT payload) that the sign-in checks. "aud" is one string or a list.
 */
@Serializable
internal data class IdTokenPayload(
    @SerialName("iss") val issuer: String? = null,
    @SerialName("aud") val aud: JsonElement? = null,
    @SerialName("exp") val expiresAt: Long? = null,
    @SerialName("auth_time") val authTime: Long? = null,
    @SerialName("nonce") val nonce: String? = null
) {
    fun audience(): List<String>? = when (aud) {
        is JsonPrimitive -> aud.contentOrNull?.let { listOf(it) }
        is JsonArray -> aud.map { (it as? JsonPrimitive)?.contentOrNull ?: return null }
        else -> null
    }

    fun audienceText(): String = aud.toString()
}
