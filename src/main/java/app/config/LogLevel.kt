package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Which analytics events are sent: none, errors, errors and info, or all.
 */
@Serializable
enum class LogLevel {
    @SerialName("off")
    OFF,

    @SerialName("error")
    ERROR,

    @SerialName("info")
    INFO,

    @SerialName("all")
    ALL,
}
