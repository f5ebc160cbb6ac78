package xi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * OAuth error body of the identity provider.
 */
@Serializable
internal data class IdpErrorResponse(
    @SerialName("error") val error: String? = null,
    @SerialName("error_description") val errorDescription: String? = null
)
