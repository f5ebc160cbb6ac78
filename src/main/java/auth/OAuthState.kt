package auth

/**
 * State of the sign-in flow: idle, waiting for the browser redirect, or exchanging the code.
 */
internal sealed class OAuthState(val label: String) {
    open val session: SignInSession? = null

    object Idle : OAuthState("idle")

    data class Auth(override val session: SignInSession) : OAuthState("auth")

    data class TokenExchange(override val session: SignInSession?) : OAuthState("tokenExchange")
}
