package integration

import kotlinx.serialization.Serializable

/**
 * The kind of component that runs the SDK (payments, checkout, sign-in, ...), sent with the
 * session's analytics and headers.
 */
@Serializable(with = IntegrationSerializer::class)
sealed class Integration(val name: SessionInfo, val deprecated: Boolean = false) {

    /**
     * Name of the integration as the SDK reports it; the SDK's own name for it is the same.
     */
    enum class SessionInfo(val rawValue: String) {
        PAYMENTS("payments"),
        HYBRID("hybrid"),
        CHECKOUT("checkout"),
        OSM("osm"),
        POST_PURCHASE("postPurchase"),
        STANDALONE_WEBVIEW("standaloneWebView"),
        EXPRESS_BUTTON("expressButton"),
        EXPRESS_CHECKOUT("expressCheckout"),
        SIGN_IN("signIn"),
        SIGN_IN_BUTTON("signInButton"),
        KLARNA_NETWORK("network");

        val integration: String get() = rawValue
        val sessionId: String get() = rawValue
    }

    val sdkName: SessionInfo get() = name
    val sessionInfo: SessionInfo? get() = name
    val type: SessionInfo? get() = name
    val nativeIntegration: SessionInfo? get() = name

    class Payments(isDeprecated: Boolean) : Integration(SessionInfo.PAYMENTS, isDeprecated)
    class Hybrid(isDeprecated: Boolean) : Integration(SessionInfo.HYBRID, isDeprecated)
    class Checkout(isDeprecated: Boolean) : Integration(SessionInfo.CHECKOUT, isDeprecated)
    object Osm : Integration(SessionInfo.OSM)
    object PostPurchase : Integration(SessionInfo.POST_PURCHASE)
    object StandaloneWebview : Integration(SessionInfo.STANDALONE_WEBVIEW)
    object ZennoTor : Integration(SessionInfo.EXPRESS_BUTTON)
    object ExpressCheckout : Integration(SessionInfo.EXPRESS_CHECKOUT)
    object SignIn : Integration(SessionInfo.SIGN_IN)
    object SignInButton : Integration(SessionInfo.SIGN_IN_BUTTON)
    object KlarnaNetwork : Integration(SessionInfo.KLARNA_NETWORK)
    object EnvironmentBased : Integration(SessionInfo.PAYMENTS)
}
