package signin

import app.utils.removeTrailingChar
import java.util.Collections

/**
 * Issuers the token exchange accepts: the issuer of each identity provider configuration endpoint
 * the SDK fetches from (its built-in endpoints and those of the config file), i.e. the endpoint URL
 * less "/.well-known/openid-configuration", as OpenID discovery defines it.
 */
internal object TrustedIssuers {
    private const val WELL_KNOWN_PATH = "/.well-known/openid-configuration"

    val allowedIssuers: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    fun trust(configurationUrl: String) {
        allowedIssuers.add(configurationUrl.substringBefore(WELL_KNOWN_PATH).removeTrailingChar('/'))
    }
}
