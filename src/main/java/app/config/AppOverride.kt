/*
 * Serializable override criteria made of package name, OS and a VersionRange, each defaulting to
 * null when its key is absent.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.AppOverride")
data class AppOverride(
    @SerialName("packageName") val packageName: String? = null,
    @SerialName("os") val os: String? = null,
    @SerialName("version") val version: VersionRange? = null,
) {
    companion object
}
