package access

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How much of a log entry may be shown: private entries hide their details.
 */
@Serializable
enum class AccessLevel {
    @SerialName("private")
    Private,

    @SerialName("public")
    Public,
}
