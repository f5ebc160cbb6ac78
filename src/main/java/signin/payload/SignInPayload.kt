/*
 * Holds sign-in request parameters as a payload of type "signIn". create copies them from a
 * sign-in session plus an OAuth state, and toMap turns them into a string map.
 */
package signin.payload

import auth.OAuthState
import auth.ClientType
import auth.SignInSession
import bridge.payload.Payload

/**
 * [Payload] of type "signIn".
 * [toMap] returns the payload as a [Map].
 */
internal data class SignInPayload(
    private val clientId: String?,
    private val scope: String?,
    private val market: String?,
    private val locale: String?,
    private val redirectUri: String?,
    private val funnelId: String?,
    private val state: OAuthState?,
    private val authorizationClientType: ClientType?
) : Payload {
    companion object {
        private const val TYPE = "signIn"

        @JvmSynthetic
        fun create(
            session: SignInSession?,
            state: OAuthState?
        ): SignInPayload {
            return SignInPayload(
                clientId = session?.clientId,
                scope = session?.scope,
                market = session?.market,
                locale = session?.locale,
                redirectUri = session?.redirectUri,
                funnelId = session?.funnelId,
                state = state,
                authorizationClientType = session?.clientType
            )
        }
    }

    override val type: String = TYPE

    /**
     * The state is sent by its label, and the session's client type is sent by toString under
     * "clientType". Nulls remain as values, so all eight keys are present.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "clientId" to clientId,
            "scope" to scope,
            "market" to market,
            "locale" to locale,
            "redirectUri" to redirectUri,
            "funnelId" to funnelId,
            "state" to state?.label,
            "clientType" to authorizationClientType?.toString()
        )
    }
}
