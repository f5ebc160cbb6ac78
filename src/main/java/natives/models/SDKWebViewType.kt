/*
 * Enumerates the kinds of SDK web view; each entry serializes to the same snake-case string that
 * its value property carries.
 */
package natives.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.natives.models.SDKWebViewType")
enum class SDKWebViewType(val value: String) {
    @SerialName("main")
    MAIN("main"),

    @SerialName("internal_browser")
    INTERNAL_BROWSER("internal_browser"),

    @SerialName("separate_fullscreen")
    SEPARATE_FULLSCREEN("separate_fullscreen")
}
