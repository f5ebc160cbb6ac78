/*
 * Holds console logging overrides: an optional logging level and an optional privacy access level.
 */
package app.config

import access.AccessLevel
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so an empty object decodes to an instance with no overrides set.
 */
@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigOverrideConsole")
data class ConfigOverrideConsole(
    @SerialName("level")
    val level: KlarnaLoggingLevel? = null,
    @SerialName("privacy")
    val privacy: AccessLevel? = null
) {
}
