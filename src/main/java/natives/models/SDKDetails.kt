/*
 * Serializable description of the SDK: its version, whether it runs in its own web view, its
 * enabled products and an optional integration.
 */
package natives.models

import integration.Integration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.natives.models.SDKDetails")
data class SDKDetails(
    val version: String,
    val isSDKWebView: Boolean,
    val type: String?,
    val enabledProducts: List<String>,
    val integration: Integration?
)
