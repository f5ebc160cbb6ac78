/*
 * Holds the optional settings an override applies. A key missing from the input becomes null, and
 * the last* helpers skip nulls.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigOverrideProperty")
internal data class ConfigOverrideProperty(
    val console: ConfigOverrideConsole? = null,
    val analytics: ConfigOverrideAnalytics? = null,
    val disabled: Boolean? = null,
    val signInWithKlarnaTokenizationTimeout: Int? = null,
)
