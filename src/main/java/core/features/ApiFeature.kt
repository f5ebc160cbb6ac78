package core.features

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class representing a feature with name, version, and enablement status.
 * @property name The name of the feature
 * @property version The version number of the feature
 * @property enabled Whether the feature is enabled
 */
@Serializable
@SerialName("com.selviren.mobile.sdk.core.natives.features.api.ApiFeature")
data class ApiFeature(
    var name: String,
    var version: Int,
    var enabled: Boolean
)
