/*
 * Groups optional lists of app, OS, SDK and integration entries that an override is conditioned
 * on.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Short wire keys map to longer property names, and each list may contain null elements.
 */
@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigOverrideCondition")
data class ConfigOverrideCondition(
    @SerialName("app")
    val appOverrides: ArrayList<AppOverride?>? = null,
    @SerialName("os")
    val osOverrides: ArrayList<OsOverride?>? = null,
    @SerialName("sdk")
    val sdkOverrides: ArrayList<SdkOverride?>? = null,
    @SerialName("integration")
    val integrationOverrides: ArrayList<String?>? = null
) {
}
