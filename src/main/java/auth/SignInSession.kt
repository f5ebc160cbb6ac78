package auth

import java.util.UUID

/**
 * One sign-in attempt: what the merchant gave, and the random state, nonce and funnel id that tie
 * the redirect and the ID token to it. The code verifier is set when the authorize URL is built.
 */
internal class SignInSession(
    val clientId: String?,
    val scope: String?,
    val market: String?,
    val locale: String?,
    val returnUrl: String?,
    val clientType: ClientType = ClientType.PUBLIC,
    val redirectUri: String? = returnUrl,
    val uiLocales: String? = locale,
    val state: String = UUID.randomUUID().toString(),
    val nonce: String = UUID.randomUUID().toString(),
    val funnelId: String = UUID.randomUUID().toString()
) {
    var codeVerifier: String? = null
}
