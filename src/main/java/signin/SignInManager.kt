/*
 * Runs the sign-in protocol steps against an OpenID identity provider: it fetches that provider's
 * discovery configuration, exchanges an authorization code for tokens, and validates the returned
 * ID token. getSignInConfiguration must succeed first, because the exchange and the ID-token
 * checks read the issuer and token endpoint from the single cached configuration it stores. Data
 * flows from the component settings to an endpoint URL, then to the fetched configuration, then
 * through the exchange to the token and its validation. Every failure goes through reportError to
 * the log and to analytics, and callers get back only a generic fatal SignInError.
 */
package signin

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import logging.debug
import logging.error
import analytics.EventType
import analyticsevents.LogEventMapper
import app.utils.JsonHolder
import app.utils.TimeProvider
import app.utils.WeakDelegate
import app.utils.awaitCall
import app.utils.removeTrailingChar
import auth.AuthorizationToken
import auth.SignInError
import auth.SignInSession
import lh.IdTokenEvents
import lh.IdpEvents
import lh.TokenExchangeRequest
import lh.TokenSummary
import app.platform.decodeBase64String
import nh.IdTokenPayload
import idp.IdpConfiguration
import nh.TokenResponse
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import network.client.OkHttpClientFactory
import browser.messages.CoroutineDispatchers
import browser.messages.DependencyContainer
import xi.IdpErrorResponse
import app.config.findUrls
import app.config.selectAlternativeUrl
import app.config2.ConfigIdentifiers
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * Manages the Sign in with Klarna process.
 */
internal class SignInManager(
    dependencyContainer: DependencyContainer?
) {

    /**
     * Held through WeakDelegate, so any read may yield null. Every use goes through safe calls,
     * and a null container silently skips analytics and falls back to defaults.
     */
    private val dependencyContainer by WeakDelegate(dependencyContainer)

    /**
     * Built on first use and then shared by the configuration fetch and the token exchange. A
     * client from the container's factory is preferred; otherwise one is created from the
     * integration and session id, which are both null if the container is gone.
     */
    private val httpClient by lazy {
        val client = dependencyContainer?.okHttpClientFactory?.getClient() ?: run {
            val integrationType = dependencyContainer?.componentApi?.integration
            val sessionId = dependencyContainer?.componentApi?.sessionId
            OkHttpClientFactory.createClient(integrationType, sessionId)
        }
        client
    }
    /**
     * Holds the last configuration fetched successfully, together with the settings it was fetched
     * for. Only saveConfiguration writes it, and it stays null until getSignInConfiguration
     * succeeds.
     */
    private var signInConfig: SignInConfigurationState? = null

    /**
     * Trades an authorization code for tokens. Preconditions are checked in a fixed order before
     * any network call, and the first one that fails reports its specific event and ends the call
     * through onError. Past the preconditions, onError is called whenever onSuccess is not reached
     * or throws.
     */
    suspend fun exchangeAuthorizationToken(
        code: String,
        session: SignInSession?,
        onSuccess: (AuthorizationToken) -> Unit,
        onError: (SignInError) -> Unit
    ) {
        val redirectUri = session?.redirectUri

        // Logged before any precondition, so the request event is recorded even when the exchange
        // is rejected locally.
        dependencyContainer?.analyticsLoggerDelegate?.log(
            LogEventMapper.fromEvent(EventType.AUTHORIZATION_TOKEN_EXCHANGE_REQUEST)
                .addPayload(
                    TokenExchangeRequest(
                        grantType = "authorization_code",
                        redirectUri = redirectUri
                    )
                )
        )

        // Read from the cached configuration, so calling this before getSignInConfiguration has
        // stored one always ends here.
        val issuer = signInConfig?.value?.issuer
        if (issuer == null) {
            reportError(
                ErrorEvents.signInReadIssuerEndpointError,
                "Failed to exchange authorization token. Error: Couldn't get the issuer value from IDP."
            )
            return onError(createSignInError())
        }

        // The trailing slash is dropped before lookup, so an issuer "x/" is checked as "x".
        val trimmedIssuer = issuer.removeTrailingChar('/')
        // This is the only precondition that hands the caller a specific message; the rest use the
        // default "Sign-in failed.".
        if (!TrustedIssuers.allowedIssuers.contains(trimmedIssuer)) {
            reportError(
                ErrorEvents.signInTokenExchangeIssuerValidationError,
                "Failed to exchange authorization token. Error: The issuer value in IDP configuration $trimmedIssuer did not match."
            )
            return onError(createSignInError("Could not validate the issuer during configuration. You may need to update the SDK."))
        }

        if (redirectUri == null) {
            reportError(
                ErrorEvents.signInTokenExchangeMissingRedirectUriError,
                "Failed to exchange authorization token. Error: Missing redirect URI value."
            )
            return onError(createSignInError())
        }

        val clientId = session?.clientId
        if (clientId == null) {
            reportError(
                ErrorEvents.signInTokenExchangeMissingClientIdError,
                "Failed to exchange authorization token. Error: Missing client ID value."
            )
            return onError(createSignInError())
        }

        val tokenEndpoint = signInConfig?.value?.tokenEndpoint
        if (tokenEndpoint == null) {
            reportError(
                ErrorEvents.signInReadExchangeTokenEndpointError,
                "Failed to exchange authorization token. Error: Couldn't read the exchange token endpoint from configuration."
            )
            return onError(createSignInError())
        }

        val codeVerifier = session?.codeVerifier
        if (codeVerifier == null) {
            reportError(
                ErrorEvents.signInTokenExchangeMissingCodeVerifierError,
                "Failed to exchange authorization token. Error: Missing code verifier value."
            )
            return onError(createSignInError())
        }

        // Main token exchange flow
        withContext(CoroutineDispatchers.io()) {
            try {
                // Form-encoded body carrying the code, the PKCE verifier, the redirect URI, the
                // client id and the authorization_code grant type.
                val requestBody = FormBody.Builder()
                    .add("code", code)
                    .add("code_verifier", codeVerifier)
                    .add("redirect_uri", redirectUri)
                    .add("client_id", clientId)
                    .add("grant_type", "authorization_code")
                    .build()

                val request: Request = Request.Builder()
                    .post(requestBody)
                    .url(tokenEndpoint)
                    .build()

                // Executes synchronously through the Firebase Performance OkHttp wrapper, blocking
                // an IO thread until the response arrives.
                val response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request))
                dependencyContainer?.analyticsLoggerDelegate?.log(
                    LogEventMapper.fromEvent(EventType.AUTHORIZATION_TOKEN_EXCHANGE_RESPONSE)
                )

                // Only status 200 counts as success; for example, a 204 goes to the error branch.
                val isSuccessful = response.isSuccessful && response.code == 200
                // The body is read into a string once and shared by both branches, because an
                // OkHttp response body can be consumed only once.
                val body = response.body?.string()
                if (isSuccessful) {
                    if (!body.isNullOrEmpty()) {
                        try {
                            val tokenResponse = JsonHolder.json.decodeFromString<TokenResponse>(body)
                            dependencyContainer?.analyticsLoggerDelegate?.log(
                                LogEventMapper.fromEvent(EventType.AUTHORIZATION_TOKEN_EXCHANGE_SUCCESSFUL)
                                    .addPayload(
                                        TokenSummary(
                                            tokenType = tokenResponse.tokenType,
                                            scope = tokenResponse.scope,
                                            expiresIn = tokenResponse.expiresIn
                                        )
                                    )
                            )

                            onSuccess(tokenResponse.toAuthorizationToken())
                        } catch (e: Throwable) {
                            reportError(
                                ErrorEvents.signInTokenExchangeParseResponseError,
                                "Failed to exchange authorization token. Error: Caught exception while parsing the token response with message: ${e.message}."
                            )
                            onError(createSignInError())
                        }
                    } else {
                        reportError(
                            ErrorEvents.signInTokenExchangeEmptyResponseError,
                            "Failed to exchange authorization token. Error: Response body is null or empty. Response message: ${response.message}"
                        )
                        onError(createSignInError())
                    }
                } else {
                    // Tries to read a provider error body for its description. A missing or
                    // unparseable body falls back to the status line, for example "400 Bad
                    // Request".
                    val errorResponse =
                        body?.let {
                            try {
                                JsonHolder.json.decodeFromString<IdpErrorResponse>(it)
                            } catch (e: Throwable) {
                                JsonHolder.error("Failed to deserialize object from string: ${e.message}")
                                null
                            }
                        }
                    val errorMessage =
                        errorResponse?.errorDescription ?: "${response.code} ${response.message}"
                    reportError(
                        ErrorEvents.signInTokenExchangeResponseError,
                        "Failed to exchange authorization token. Error: $errorMessage. URL: $tokenEndpoint"
                    )
                    onError(createSignInError())
                }
            } catch (e: Throwable) {
                reportError(
                    ErrorEvents.signInTokenExchangeResponseExceptionError,
                    "Failed to exchange authorization token. Error: Caught exception with message: ${e.message ?: "Unknown error"}"
                )
                onError(createSignInError())
            }
        }
    }

    /**
     * Every failure shares the same name and fatal flag, and only the message varies. The session
     * id is read when the error is created, so it is null if the container is gone by then.
     */
    private fun createSignInError(message: String? = null): SignInError = SignInError(
        name = "KlarnaSignInErrorSignInFailed",
        message = message ?: "Sign-in failed.",
        isFatal = true,
        sessionId = dependencyContainer?.componentApi?.sessionId
    )

    /**
     * Returns null when the ID token passes every check, and a SignInError otherwise. Both the
     * decoding and the validation run inside runCatching, so an exception becomes a reported error
     * instead of propagating to the caller.
     */
    fun validateTokenResponse(
        tokenResponse: AuthorizationToken,
        session: SignInSession?
    ): SignInError? {
        val idTokenPayload = runCatching {
            val jwt = tokenResponse.idToken
            require(!jwt.isNullOrBlank()) { "JWT value was null or blank." }
            // A compact JWS has the form header.payload.signature. For example, "a.b.c" splits
            // into three parts and passes, while "a.b" fails the check below.
            val jwtParts = jwt.split('.')
            require(jwtParts.size == 3) { "Invalid JWT value. Should have 3 parts but had ${jwtParts.size}." }
            // The second JWT part holds the payload, Base64url encoded (RFC 7515); its URL-safe
            // characters are mapped to the standard alphabet the decoder reads.
            val payload = jwtParts[1].replace('-', '+').replace('_', '/').decodeBase64String()
            // decodeBase64String returns a nullable value. A null result becomes an
            // IllegalArgumentException, which getOrElse turns into a reported error.
            requireNotNull(payload) { "Invalid JWT value. Failed to decode the payload part." }
            // A deserialization failure is logged and turned into null, and the line below then
            // throws so that getOrElse reports it.
            val decodedPayload = try {
                JsonHolder.json.decodeFromString<IdTokenPayload>(payload)
            } catch (e: Throwable) {
                JsonHolder.error("Failed to deserialize object from string: ${e.message}")
                null
            }
            val idTokenPayload = decodedPayload
                ?: throw IllegalArgumentException("Invalid JWT value. Failed to decode the payload JSON.")
            idTokenPayload
        }.getOrElse {
            reportError(
                ErrorEvents.signInTokenExchangeParseResponseError,
                "Failed to exchange authorization token. Error: Caught exception while parsing the token response with message: ${it.message}"
            )
            // Because getOrElse is inline, this return exits validateTokenResponse itself with the
            // error.
            return createSignInError()
        }

        return runCatching {
            // validateIdToken returns its own reported error when a check fails. This runCatching
            // only covers exceptions thrown during the checks.
            validateIdToken(idTokenPayload, session, tokenResponse)
        }.getOrElse {
            reportError(
                ErrorEvents.signInTokenExchangeValidationExceptionError,
                "Failed to exchange authorization token. Error: Caught exception while validating the ID token with message: ${it.message}."
            )
            return createSignInError()
        }
    }

    /**
     * A single-element audience must equal the client id exactly. A longer audience only has to
     * contain it: for client id "b", ["a","b"] passes and ["a"] fails. Returns null when the check
     * passes.
     */
    private fun IdTokenPayload.validateAudience(clientId: String?): SignInError? {
        val audience = audience()

        if (audience == null) {
            reportError(
                ErrorEvents.signInTokenExchangeAudienceResponseError,
                "Failed to exchange authorization token. Error: Couldn't parse the audience value. Audience: ${audienceText()}."
            )
            return createSignInError()
        }

        // An empty list takes the else branch and fails, because it contains nothing.
        if (audience.size == 1) {
            if (audience.firstOrNull() != clientId) {
                reportError(
                    ErrorEvents.signInTokenExchangeAudienceValidationError,
                    "Failed to exchange authorization token. Error: Audience value is not equal to the client ID. Client ID: $clientId, audience: ${audienceText()}."
                )
                return createSignInError()
            }
        } else {
            if (!audience.contains(clientId)) {
                reportError(
                    ErrorEvents.signInTokenExchangeAudienceValidationError,
                    "Failed to exchange authorization token. Error: Audience value does not contain the client ID. Client ID: $clientId, audience: ${audienceText()}."
                )
                return createSignInError()
            }
        }
        return null
    }

    private fun validateIdToken(
        idTokenPayload: IdTokenPayload,
        session: SignInSession?,
        tokenResponse: AuthorizationToken
    ): SignInError? {

        // The token counts as expired unless expiresAt is strictly after now. For example, an
        // expiry equal to the current time compares as 0 and fails, and a missing expiry defaults
        // to -1 and fails too.
        val currentTime = TimeProvider.now()
        if ((idTokenPayload.expiresAt?.compareTo(currentTime) ?: -1) <= 0) {
            reportError(
                ErrorEvents.signInTokenExchangeExpiryDateValidationError,
                "Token seems to be expired. Current time: $currentTime, token expiry: ${idTokenPayload.expiresAt}, token auth time: ${idTokenPayload.authTime}"
            )
            return createSignInError()
        }

        // A missing session is reported under the nonce event, because the nonce and audience
        // checks both need it.
        if (session == null) {
            reportError(
                ErrorEvents.signInTokenExchangeNonceValidationError,
                "Failed to exchange authorization token. Error: Missing sign in session to validate the ID token against."
            )
            return createSignInError()
        }

        session.let {
            if (it.nonce != idTokenPayload.nonce) {
                reportError(
                    ErrorEvents.signInTokenExchangeNonceValidationError,
                    "Failed to exchange authorization token. Error: Nonce value is different than expected. Request nonce: ${it.nonce}, response nonce: ${idTokenPayload.nonce}."
                )
                return createSignInError()
            }
            // The audience check has already reported its own failure, so its error is returned as
            // it stands.
            idTokenPayload.validateAudience(it.clientId)?.let {
                return it
            }
        }

        // Compared as plain strings against the issuer of the cached configuration. A null on
        // either side fails.
        val expectedIssuer = signInConfig?.value?.issuer
        val tokenIssuer = idTokenPayload.issuer
        if (expectedIssuer == null || tokenIssuer == null || tokenIssuer != expectedIssuer) {
            reportError(
                ErrorEvents.signInTokenExchangeIssuerValidationError,
                "Failed to exchange authorization token. Error: Issuer value is different than expected. Token issuer: $tokenIssuer, expected issuer: $expectedIssuer."
            )
            return createSignInError()
        }

        // Reached only after expiry, nonce, audience and issuer have all passed. The validated
        // event carries the token summary and a summary of the payload.
        dependencyContainer?.analyticsLoggerDelegate?.log(
            LogEventMapper.fromEvent(EventType.AUTHORIZATION_TOKEN_EXCHANGE_VALIDATED)
                .addPayload(
                    TokenSummary(
                        tokenType = tokenResponse.tokenType,
                        scope = tokenResponse.scope,
                        expiresIn = tokenResponse.expiresIn
                    )
                )
                .addPayload(IdTokenEvents.payload.summary(idTokenPayload))
        )
        return null
    }

    /**
     * Returns the cached configuration when all three settings match it. Otherwise it resolves an
     * endpoint, fetches, and caches the result. A failed fetch returns null and leaves the
     * previous cache in place.
     */
    suspend fun getSignInConfiguration(): IdpConfiguration? {
        val (environment, region, resourceEndpoint) = readSignInSettings()
        val config = signInConfig
        if (config != null && config.matches(environment, region, resourceEndpoint)) {
            // Report that the cached configuration is used.
            dependencyContainer?.analyticsLoggerDelegate?.log(
                LogEventMapper.fromEvent(EventType.AUTHORIZATION_USING_CACHED_IDP_CONFIGURATION)
                    .addPayload(IdpEvents.config.fetched(null, config.value))
            )
            return config.value
        }

        // Try to read from config file
        val endpointUrl = readIdpEndpoint(environment, region, resourceEndpoint)
            ?: defaultIdpUrl()
        // The chosen endpoint is passed to TrustedIssuers before the fetch, whatever the fetch's
        // outcome.
        TrustedIssuers.trust(endpointUrl)

        // Fetch from resource endpoint
        return fetchIdpConfiguration(endpointUrl)?.also {
            saveConfiguration(it, environment, region, resourceEndpoint)
        }
    }

    /**
     * Returns null on any failure. Cancellation only gets a debug log, while every other failure
     * is reported.
     */
    private suspend fun fetchIdpConfiguration(url: String): IdpConfiguration? {
        return withContext(CoroutineDispatchers.io()) {
            try {
                dependencyContainer?.analyticsLoggerDelegate?.log(
                    LogEventMapper.fromEvent(EventType.AUTHORIZATION_FETCHING_IDP_CONFIGURATION)
                        .addPayload(IdpEvents.config.fetching(url))
                )

                val request: Request = Request.Builder()
                    .get()
                    .url(url)
                    .build()

                // awaitCall suspends rather than blocking, which lets coroutine cancellation reach
                // the catch below.
                val response = httpClient.newCall(request).awaitCall()

                // As in the exchange, only status 200 leads to parsing; any other status is
                // reported by handleFetchError.
                val isSuccessful = response.isSuccessful && response.code == 200
                if (isSuccessful) {
                    parseIdpConfigResponse(response, url)
                } else {
                    handleFetchError(response)
                    null
                }
            } catch (e: CancellationException) {
                debug(message = "Fetching IDP configuration is cancelled")
                null
            } catch (e: Throwable) {
                reportError(
                    ErrorEvents.signInFetchIDPConfigurationExceptionError,
                    "Failed to fetch IDP configuration from endpoint $url. Error: Caught exception with message: ${e.message ?: "Unknown error"}"
                )
                null
            }
        }
    }

    /**
     * Reads the body once. An empty or missing body, or JSON that does not decode, is reported and
     * yields null; a successful decode is logged with the endpoint it came from.
     */
    private fun parseIdpConfigResponse(
        response: Response,
        endpoint: String
    ): IdpConfiguration? {
        val responseBody = response.body?.string()

        if (responseBody.isNullOrEmpty()) {
            reportError(
                ErrorEvents.signInFetchIDPConfigurationEmptyResponseError,
                "Failed to fetch IDP configuration from endpoint. Error: Response body is null or empty. Response message: ${response.message}"
            )
            return null
        }

        return try {
            JsonHolder.json.decodeFromString<IdpConfiguration>(responseBody).also {
                dependencyContainer?.analyticsLoggerDelegate?.log(
                    LogEventMapper.fromEvent(EventType.AUTHORIZATION_FETCHED_IDP_CONFIGURATION)
                        .addPayload(IdpEvents.config.fetched(endpoint, it))
                )
            }
        } catch (e: Throwable) {
            reportError(
                ErrorEvents.signInParseIDPConfigurationResponseError,
                "Failed to fetch IDP configuration response. Error: Caught exception with message: ${e.message}"
            )
            null
        }
    }

    /**
     * Writes the event name and message to the log and sends the same pair as an analytics event.
     * The analytics part is skipped when the container is gone.
     */
    private fun reportError(
        eventName: String,
        errorMessage: String
    ) {
        error("$eventName: $errorMessage")
        dependencyContainer?.analyticsLoggerDelegate?.log(
            LogEventMapper.eventWithMessage(
                eventName,
                errorMessage
            )
        )
    }

    /**
     * The cache has a single slot, so saving configuration for new settings replaces the old entry
     * completely.
     */
    private fun saveConfiguration(
        idpConfig: IdpConfiguration,
        environment: KlarnaEnvironment,
        region: KlarnaRegion,
        resourceEndpoint: KlarnaResourceEndpoint
    ) {
        this.signInConfig = SignInConfigurationState(
            value = idpConfig,
            environment = environment,
            region = region,
            resourceEndpoint = resourceEndpoint
        )
    }

    /**
     * Looks up the alternative sign-in URL in the config file by resource endpoint, environment
     * and region identifiers. DEMO returns null straight away without a report.
     */
    private fun readIdpEndpoint(
        environment: KlarnaEnvironment,
        region: KlarnaRegion,
        resourceEndpoint: KlarnaResourceEndpoint
    ): String? {
        if (environment == KlarnaEnvironment.DEMO) {
            return null
        }

        val value = dependencyContainer?.configFile?.configuration?.apis
            ?.findUrls(ConfigIdentifiers.Ids.AlternativeUrls.SIGN_IN_IDP)?.urls?.selectAlternativeUrl(
                resourceEndpoint = resourceEndpoint.alternative,
                environment = environment.configIdentifier,
                region = region.configIdentifier
            )?.endpoint?.url

        // A missing entry is reported, but null is still returned, and getSignInConfiguration then
        // falls back to the built-in URL.
        if (value == null) {
            reportError(
                ErrorEvents.signInReadIDPEndpointError,
                "Failed to read IDP endpoint from config file using " +
                    "resourceEndpoint: $resourceEndpoint, environment: $environment, region: $region"
            )
        }

        return value
    }

    /**
     * Consumes the body to take the provider's error description, falling back to the status line.
     * For example, a 503 with an unparseable body is reported as "503" followed by the response
     * message.
     */
    private fun handleFetchError(response: Response) {
        val responseBody = response.body?.string()
        val errorResponse = responseBody?.let {
            try {
                JsonHolder.json.decodeFromString<IdpErrorResponse>(it)
            } catch (e: Throwable) {
                JsonHolder.error("Failed to deserialize object from string: ${e.message}")
                null
            }
        }

        val errors = errorResponse?.errorDescription ?: "${response.code} ${response.message}"
        reportError(
            ErrorEvents.signInFetchIDPConfigurationResponseError,
            "Failed to fetch IDP configuration from endpoint. Error: $errors"
        )
    }

    /**
     * Each missing setting falls back to its own enum default on its own, so a partly available
     * component still produces a full triple.
     */
    private fun readSignInSettings(): Triple<KlarnaEnvironment, KlarnaRegion, KlarnaResourceEndpoint> {
        val environment = dependencyContainer?.componentApi?.environment
            ?: KlarnaEnvironment.default
        val region = dependencyContainer?.componentApi?.region
            ?: KlarnaRegion.default
        val resourceEndpoint =
            dependencyContainer?.componentApi?.resourceEndpoint
                ?: KlarnaResourceEndpoint.default
        return Triple(environment, region, resourceEndpoint)
    }

    /**
     * Reads environment and region again on its own. PLAYGROUND and STAGING each have their own
     * hosts, and every other environment uses the remaining set. The region when has no else
     * branch, so EU, NA and OC cover every region value.
     */
    private fun defaultIdpUrl(): String {
        val environment = dependencyContainer?.componentApi?.environment
            ?: KlarnaEnvironment.default
        val region = dependencyContainer?.componentApi?.region
            ?: KlarnaRegion.default
        return when (environment) {
            KlarnaEnvironment.PLAYGROUND -> {
                when (region) {
                    KlarnaRegion.EU -> "https://login.playground.selviren.com/eu/lp/idp/.well-known/openid-configuration"
                    KlarnaRegion.NA -> "https://login.playground.selviren.com/na/lp/idp/.well-known/openid-configuration"
                    KlarnaRegion.OC -> "https://login.playground.selviren.com/oc/lp/idp/.well-known/openid-configuration"
                }
            }
            KlarnaEnvironment.STAGING -> {
                when (region) {
                    KlarnaRegion.EU -> "https://login.nonprod.klarna.net/eu/lp/idp/.well-known/openid-configuration"
                    KlarnaRegion.NA -> "https://login.nonprod.klarna.net/na/lp/idp/.well-known/openid-configuration"
                    KlarnaRegion.OC -> "https://login.nonprod.klarna.net/oc/lp/idp/.well-known/openid-configuration"
                }
            }
            else -> {
                when (region) {
                    KlarnaRegion.EU -> "https://login.selviren.com/eu/lp/idp/.well-known/openid-configuration"
                    KlarnaRegion.NA -> "https://login.selviren.com/na/lp/idp/.well-known/openid-configuration"
                    KlarnaRegion.OC -> "https://login.selviren.com/oc/lp/idp/.well-known/openid-configuration"
                }
            }
        }
    }

    // Cached IDP configuration together with the settings it was fetched for.
    private class SignInConfigurationState(
        val value: IdpConfiguration,
        val environment: KlarnaEnvironment,
        val region: KlarnaRegion,
        val resourceEndpoint: KlarnaResourceEndpoint
    ) {
        /**
         * Compares only the settings and ignores the cached value. This is what decides whether
         * getSignInConfiguration can reuse the cache.
         */
        fun matches(
            environment: KlarnaEnvironment,
            region: KlarnaRegion,
            resourceEndpoint: KlarnaResourceEndpoint
        ): Boolean {
            return this.environment == environment &&
                this.region == region &&
                this.resourceEndpoint == resourceEndpoint
        }

        /**
         * Unlike matches, equality also requires the cached configuration values to be equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SignInConfigurationState) return false

            if (value != other.value) return false
            if (environment != other.environment) return false
            if (region != other.region) return false
            if (resourceEndpoint != other.resourceEndpoint) return false

            return true
        }

        /**
         * Combines the same four fields as equals with the usual multiplier of 31, so equal states
         * hash alike.
         */
        override fun hashCode(): Int {
            var result = value.hashCode()
            result = 31 * result + environment.hashCode()
            result = 31 * result + region.hashCode()
            result = 31 * result + resourceEndpoint.hashCode()
            return result
        }

        override fun toString(): String {
            return "SignInConfigurationState(value=$value, environment=$environment, region=$region, resourceEndpoint=$resourceEndpoint)"
        }
    }
}
