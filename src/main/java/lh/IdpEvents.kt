package lh

import bridge.payload.Payload
import idp.IdpConfiguration

/**
 * Analytics payloads of the identity provider configuration fetch.
 */
internal object IdpEvents {
    val config = Config

    object Config {
        fun fetching(url: String?): Payload = IdpConfigPayload(url, null)

        fun fetched(endpoint: String?, configuration: IdpConfiguration?): Payload = IdpConfigPayload(endpoint, configuration)
    }

    private data class IdpConfigPayload(val endpoint: String?, val configuration: IdpConfiguration?) : Payload {
        override val type: String = "idpConfiguration"

        override fun toMap(): Map<String, Any?> = mapOf(
            "endpoint" to endpoint,
            "issuer" to configuration?.issuer,
            "authorizationEndpoint" to configuration?.authorizationEndpoint,
            "tokenEndpoint" to configuration?.tokenEndpoint
        )
    }
}
