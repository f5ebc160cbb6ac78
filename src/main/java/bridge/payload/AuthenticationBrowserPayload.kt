/*
 * Reports an authentication browser request with type "authenticationBrowser". It holds the URL,
 * the redirect URI and whether the browser is supported, with that flag stored as "true" or
 * "false". It is not a data class, so equality is by identity.
 */
package bridge.payload

internal class AuthenticationBrowserPayload(
    val url: String?,
    val authenticationBrowserRedirectUri: String?,
    val isAuthenticationBrowserSupported: Boolean,
) : Payload {

    override val type: String = "authenticationBrowser"

    companion object Factory {
        /**
         * Passes its arguments unchanged to the constructor.
         */
        fun create(
            url: String?,
            authenticationBrowserRedirectUri: String?,
            isAuthenticationBrowserSupported: Boolean,
        ) = AuthenticationBrowserPayload(url, authenticationBrowserRedirectUri, isAuthenticationBrowserSupported)
    }

    override fun toMap(): Map<String, Any?> =
        mutableMapOf(
            "url" to url,
            "isAuthenticationBrowserSupported" to isAuthenticationBrowserSupported.toString(),
            "authenticationBrowserRedirectUri" to authenticationBrowserRedirectUri,
        )
}
