package view.role

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Role of a [android.webkit.WebView] managed by a [WebViewWrapper].
 */
@Serializable
@SerialName("com.selviren.mobile.sdk.core.webview.WebViewRole")
internal enum class ActionSourceRole {
    /**
     * The SerialName values are what get serialized, not the constant names. FULLSCREEN keeps its
     * own name.
     */
    @SerialName("PRIMARY_OWNED")
    PRIMARYOWNED,

    @SerialName("PRIMARY_UNOWNED")
    PRIMARYUNOWNED,

    FULLSCREEN,
}
