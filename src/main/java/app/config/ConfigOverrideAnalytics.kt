/*
 * Holds an optional analytics log level and lists of event names to force-log or to block.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A null list means the key was absent from the input, which is distinct from an empty list.
 */
@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigOverrideAnalytics")
data class ConfigOverrideAnalytics(
         @SerialName("level")
        val level: LogLevel? = null,
         @SerialName("forceLogEvents")
        val forceLogEvents: ArrayList<String>? = null,
         @SerialName("blockEvents")
        val blockEvents: ArrayList<String>? = null
) {
}
