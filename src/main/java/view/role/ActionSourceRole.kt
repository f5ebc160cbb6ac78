package view.role

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import natives.models.SDKWebViewType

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

/**
 * The type the page of a web view with this role is told it runs in.
 */
internal fun ActionSourceRole.toSDKWebViewType(): SDKWebViewType = when (this) {
    ActionSourceRole.PRIMARYOWNED, ActionSourceRole.PRIMARYUNOWNED -> SDKWebViewType.MAIN
    ActionSourceRole.FULLSCREEN -> SDKWebViewType.SEPARATE_FULLSCREEN
}
