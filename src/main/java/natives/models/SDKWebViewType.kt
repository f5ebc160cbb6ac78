package natives.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each value serializes in snake case, so INTERNAL_BROWSER is written as "internal_browser".
 */
@Serializable
@SerialName("com.selviren.mobile.sdk.core.natives.models.SDKWebViewType")
enum class SDKWebViewType {
    @SerialName("main")
    MAIN,

    @SerialName("internal_browser")
    INTERNAL_BROWSER,

    @SerialName("separate_fullscreen")
    SEPARATE_FULLSCREEN
}
