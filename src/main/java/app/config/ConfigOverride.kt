/*
 * Pairs an optional override condition with the override property it carries; keys missing from
 * the input decode to null.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigOverride")
internal data class ConfigOverride(
    @SerialName("condition")
    val condition: ConfigOverrideCondition? = null,
    @SerialName("override")
    val override: ConfigOverrideProperty? = null
) {
}
