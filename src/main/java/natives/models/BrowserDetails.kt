/*
 * Serializable record of the web view's name, version and type; the name falls back to a fixed
 * default when none is passed.
 */
package natives.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.natives.models.BrowserDetails")
internal data class BrowserDetails(
    val name: String = "android_web_view",
    val version: String?,
    val type: String?
)
