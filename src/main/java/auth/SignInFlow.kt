/*
 * Runs an OAuth-style authorization code sign-in. It loads the sign-in configuration through
 * SignInManager, builds an authorize URL from the session, opens it in a custom tab, and then
 * checks the redirect that comes back through the AuthorizationCallback methods. Progress is held
 * in an OAuthState LiveData: Idle, then Auth when startSignIn begins, then TokenExchange for
 * public clients. It returns to Idle through resetState before each dispatched result, except
 * where a failure is reported with resetsState false. startSignIn must run before any redirect,
 * because the redirect is checked against the session it stores, including that session's redirect
 * URI, state and code verifier. Every result reaches the ResultListener only through
 * dispatchResult.
 */
package auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import analytics.EventType
import analyticsevents.LogEventMapper
import app.platform.encodeBase64NoPadding
import app.platform.getParameter
import app.utils.WeakDelegate
import app.utils.removeTrailingChar
import bridge.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import config.SdkDebugConfig
import browser.messages.CoroutineDispatchers
import browser.messages.DependencyContainer
import idp.IdpConfiguration
import logging.debug
import logging.error
import signin.payload.SignInPayload
import payloads.ErrorPayloads
import signin.SignInManager
import web.AuthorizationCallback
import web.CustomTabsFeature
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements AuthorizationCallback so the custom tab launcher can call back into it with launch
 * failures and the activity result that carries the redirect.
 */
internal class SignInFlow(
    dependencyContainer: DependencyContainer?,
    context: Context,
    private val resultListener: ResultListener,
    private val scope: CoroutineScope
) : AuthorizationCallback {

    /**
     * Receives each AuthorizationResult from a coroutine that dispatchResult launches on
     * CoroutineDispatchers.main().
     */
    fun interface ResultListener {
        fun onResult(result: AuthorizationResult)
    }

    /**
     * The dependency container and context are read through these delegates, so the properties
     * below are nullable at every read and each use checks them again.
     */
    private val dependencyContainerDelegate = WeakDelegate(dependencyContainer)
    private val contextDelegate = WeakDelegate(context)

    private val dependencyContainer: DependencyContainer? by dependencyContainerDelegate
    private val context: Context? by contextDelegate

    /**
     * In this initializer, dependencyContainer is the constructor parameter rather than the
     * delegated property, so SignInManager receives the container exactly as it was passed in.
     */
    private val tokenRepository: SignInManager = SignInManager(dependencyContainer)
    /**
     * Holds only the preload coroutine; the coroutine launched by startSignIn is never stored
     * here, so a later preload call does not cancel it.
     */
    private var job: Job? = null

    // Opens the authorize URL in a custom tab through the redirect launcher, for a result.
    private val activityLauncher = CustomTabsFeature

    // Sent as the "prompt" query parameter while debug mode is on.
    var prompt: String? = null

    /**
     * Starts at Idle so that the first startSignIn passes its state check.
     */
    private val mutableStateLiveData = MutableLiveData<OAuthState>().apply { value = OAuthState.Idle }
    val stateLiveData: LiveData<OAuthState> = mutableStateLiveData

    /**
     * Reads the LiveData value. After a background setState, this can still return the previous
     * state until the main thread applies the posted value.
     */
    internal val state: OAuthState?
        get() = stateLiveData.value

    internal fun resetState() {
        setState(OAuthState.Idle)
    }

    // Set directly on the main thread, posted otherwise, as state changes also happen on
    // background dispatchers.
    internal fun setState(newState: OAuthState) {
        // Off the main thread, reads of state and stateLiveData see the new value only after the
        // main thread runs the posted update.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mutableStateLiveData.value = newState
        } else {
            mutableStateLiveData.postValue(newState)
        }
    }

    /**
     * Fetches the sign-in configuration on the io dispatcher ahead of startSignIn. The result is
     * discarded here, and any earlier preload is cancelled first.
     */
    fun preload() {
        job?.cancel()
        job = scope.launch(CoroutineDispatchers.io()) {
            tokenRepository.getSignInConfiguration()
        }
    }

    fun startSignIn(signInSession: SignInSession, tokenizationId: String?) {
        // A second start while a flow is in Auth or TokenExchange is refused with the
        // already-in-progress error. The state is left alone so that the running flow can still
        // finish.
        if (state != OAuthState.Idle) {
            reportFailure(
                key = "authorizationAlreadyInProgressError",
                message = "Failed to initiate the authorization flow. " +
                        "Error: Current state should be idle but it was ${state?.label}.",
                error = createAlreadyInProgressError(),
                resetsState = false,
                payloads = *arrayOf(SignInPayload.create(signInSession, state))
            )
            return
        }

        // 1. Store the session in the state
        setState(OAuthState.Auth(signInSession))

        // 2. Cancel any running preload job
        job?.cancel()

        // 3. Launch the effect
        scope.launch(CoroutineDispatchers.io()) {
            // Runs on the io dispatcher. A null configuration resets the state to Idle and fails
            // with the generic sign-in error, and no analytics message is logged.
            val signInConfiguration = tokenRepository.getSignInConfiguration()

            if (signInConfiguration == null) {
                resetState()
                dispatchResult(AuthorizationResult.AuthorizationFailure(createSignInFailedError()))
                return@launch
            }

            // The analytics log, the URL building and the custom tab launch all run on the main
            // dispatcher from here on.
            withContext(CoroutineDispatchers.main()) {
                dependencyContainer?.analyticsManager?.logEvent(
                    LogEventMapper.fromEvent(EventType.AUTHORIZATION_STARTING_AUTH)
                        .addPayload(SignInPayload.create(signInSession, state))
                )

                // The context is read once into a local, so the null check and the launch below
                // use the same value.
                val launchContext = context
                if (launchContext == null) {
                    reportFailure(
                        key = "authorizationMissingContextError",
                        message = "Failed to initiate the authorization flow. " +
                                "Error: Context is missing.",
                        error = createSignInFailedError(),
                        resetsState = true,
                        payloads = *arrayOf(SignInPayload.create(signInSession, state))
                    )
                    return@withContext
                }

                // createAuthorizationUrl reports its own failures, so a null result only ends this
                // block. For public clients it has already stored the code verifier in the current
                // state's session.
                val authorizationUrl = createAuthorizationUrl(
                    signInConfiguration, signInSession, tokenizationId
                ) ?: return@withContext

                try {
                    // A context that is no activity counts as no activity found.
                    val isActivityFound = (launchContext as? Activity)?.let {
                        // A false return from openCustomTab, or a context that is not an Activity,
                        // leads to the else branch. That branch resets the state and fails without
                        // logging an analytics message.
                        activityLauncher.openCustomTab(
                            it,
                            authorizationUrl,
                            authorizationCallback = this@SignInFlow
                        )
                    } ?: false

                    if (isActivityFound) {
                        dependencyContainer?.analyticsManager?.logEvent(
                            LogEventMapper.fromEvent(EventType.AUTHORIZATION_STARTED_AUTH)
                                .addPayload(SignInPayload.create(signInSession, state))
                        )
                    } else {
                        resetState()
                        dispatchResult(AuthorizationResult.AuthorizationFailure(createSignInFailedError()))
                    }
                } catch (throwable: Throwable) {
                    // Catches anything thrown while the tab is opened or the started event is
                    // logged, then reports a failure and resets to Idle.
                    reportFailure(
                        key = "authorizationExceptionError",
                        message = "Failed to initiate the authorization flow. " +
                                "Error: Caught exception with message: ${throwable.message}.",
                        error = createSignInFailedError(),
                        resetsState = true,
                        payloads = *arrayOf(SignInPayload.create(signInSession, state))
                    )
                }
            }
        }
    }

    /**
     * Central failure path. It logs "key: message", sends an analytics event with the non-null
     * payloads attached, resets the state when asked to, and dispatches an AuthorizationFailure.
     * resetsState is false only where another flow still owns the state.
     */
    private fun reportFailure(
        key: String,
        message: String,
        error: SignInError,
        resetsState: Boolean,
        vararg payloads: Payload?
    ) {
        // Resolves to the explicitly imported logging.error, which takes precedence over the
        // standard library function of the same name that throws.
        error("$key: $message")
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.eventWithMessage(key, message).addPayloads(payloads.asList().filterNotNull())
        )

        if (resetsState) {
            resetState()
        }

        dispatchResult(AuthorizationResult.AuthorizationFailure(error))
    }

    private fun dispatchResult(result: AuthorizationResult) {
        // The listener call is a new coroutine in scope, so nothing is delivered once that scope
        // has been cancelled.
        scope.launch(CoroutineDispatchers.main()) { resultListener.onResult(result) }
    }

    /**
     * Attaches the sessionId from componentApi when the container is still present. The details
     * map is filled only for redirect error responses, with the error and error_description
     * values.
     */
    private fun createSignInFailedError(
        details: Map<String, String?> = emptyMap()
    ): SignInError =
        SignInError(
            "KlarnaSignInErrorSignInFailed",
            "Sign-in failed.",
            true,
            dependencyContainer?.componentApi?.sessionId,
            details
        )

    /**
     * Differs from the generic failure error in its code, its message, a false boolean flag and an
     * empty details map.
     */
    private fun createAlreadyInProgressError(): SignInError =
        SignInError(
            "KlarnaSignInErrorAlreadyInProgress",
            "Authorization flow is already in progress.",
            false,
            dependencyContainer?.componentApi?.sessionId
        )

    override fun onActivityStarted() {
    }

    /**
     * Called when the custom tab launch fails. A missing message becomes "Unknown error", and the
     * state is reset.
     */
    override fun onActivityStartFailed(errorMessage: String?) {
        reportFailure(
            key = "authorizationActivityStartFailedError",
            message = errorMessage ?: "Unknown error",
            error = createSignInFailedError(),
            resetsState = true
        )
    }

    /**
     * The checks run in this order: redirect URI match, error parameter, presence of a code,
     * non-blank code, state match, then the client-type branch. The first failure reports and
     * stops, so later checks never see a rejected redirect.
     */
    internal fun handleRedirect(redirectUri: Uri?) {
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.AUTHORIZATION_REDIRECTED)
        )

        if (validateRedirectUri(redirectUri)) {
            // The session is captured before any failure path resets the state, so the payloads
            // still describe the flow being ended.
            val session = state?.session

            val error = redirectUri?.getParameter("error")
            if (error != null) {
                // A missing description prints as "null". For example, error=access_denied with no
                // description yields "...with message: access_denied. null.".
                val errorDescription = redirectUri?.getParameter("error_description")
                val message = "Authorization failed. " +
                        "Error: Error parameter found in the response URI " +
                        "with message: $error. $errorDescription."

                reportFailure(
                    key = "authorizationRedirectError",
                    message = message,
                    error = createSignInFailedError(
                        mapOf(
                            "error" to error,
                            "errorDescription" to errorDescription
                        )
                    ),
                    resetsState = true,
                    payloads = *arrayOf(
                        SignInPayload.create(session, state),
                        ErrorPayloads.error(error, errorDescription)
                    )
                )
                return
            }

            // Produce metric
            dependencyContainer?.componentApi?.handleEvent(
                KlarnaProductEvent(
                    "KlarnaSignInUserAuth",
                    dependencyContainer?.componentApi?.products.orEmpty(),
                    emptyMap(),
                    dependencyContainer?.componentApi?.sessionId
                ),
                dependencyContainer?.analyticsLoggerDelegate
            )

            // Logged only after the URI match and the absence of an error parameter. Code and
            // state have not been checked yet at this point.
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.AUTHORIZATION_REDIRECT_SUCCESSFUL)
                    .addPayload(SignInPayload.create(session, state))
            )

            val code = redirectUri?.getParameter("code")
            // Past this block, code is smart-cast to non-null, and a blank value has also been
            // rejected.
            when {
                code == null -> {
                    reportFailure(
                        key = "authorizationRedirectMissingCodeError",
                        message = "Authorization failed. Error: Missing code value in response.",
                        error = createSignInFailedError(),
                        resetsState = true,
                        payloads = *arrayOf(SignInPayload.create(session, state))
                    )
                    return
                }

                code.isBlank() -> {
                    reportFailure(
                        key = "authorizationRedirectInvalidCodeError",
                        message = "Authorization failed. Error: Invalid code value in response.",
                        error = createSignInFailedError(),
                        resetsState = true,
                        payloads = *arrayOf(SignInPayload.create(session, state))
                    )
                    return
                }
            }

            val requestState = session?.state
            val responseState = redirectUri?.getParameter("state")
            // Rejects any absent state in the response, even when the request state is also null.
            // It also rejects any mismatch with the state sent in the authorize URL.
            if (responseState == null || responseState != requestState) {
                reportFailure(
                    key = "authorizationRedirectStateValidationError",
                    message = "Authorization failed. " +
                            "Error: State value is not equal in request and response. " +
                            "Request state: $requestState, response state: $responseState.",
                    error = createSignInFailedError(),
                    resetsState = true,
                    payloads = *arrayOf(
                        SignInPayload.create(session, state),
                        ErrorPayloads.state(responseState)
                    )
                )
                return
            }

            // A confidential client gets the raw code back for exchange elsewhere. A public client
            // exchanges it here, using the code verifier stored on the session.
            when (session?.clientType) {
                ClientType.CONFIDENTIAL -> {
                    resetState()
                    dispatchResult(
                        AuthorizationResult.AuthorizationSuccess(
                            AuthorizationResponse.Code(
                                code
                            )
                        )
                    )
                }

                ClientType.PUBLIC -> exchangeCode(code)
                else -> {}
            }
        }
    }

    private fun validateRedirectUri(redirectUri: Uri?): Boolean {
        val session = state?.session

        if (redirectUri == null) {
            reportFailure(
                key = "authorizationRedirectError",
                message = "Authorization failed. Error: Authorization response URI was null.",
                error = createSignInFailedError(),
                resetsState = true,
                payloads = *arrayOf(SignInPayload.create(state?.session, state))
            )
            return false
        }

        // A missing or unparseable session redirect URI leaves redirectUriParsed null, so the
        // comparisons below run against null values.
        val redirectUriParsed =
            runCatching { Uri.parse(session?.redirectUri) }.getOrNull()

        if (redirectUri.scheme == redirectUriParsed?.scheme &&
            (redirectUriParsed?.host.isNullOrEmpty() || redirectUri.host == redirectUriParsed?.host)
        ) {
            // Without a path in the session redirect URI, only the scheme and host are checked.
            if (redirectUriParsed?.path.isNullOrEmpty()) {
                return true
            } else {
                // Compare the paths without their trailing '/'.
                val requestPath = redirectUri.path?.removeTrailingChar('/')
                val responsePath = redirectUriParsed?.path?.removeTrailingChar('/')
                if (requestPath == responsePath) {
                    return true
                }
            }
        }

        // Rebuilt from only the scheme, host and path. The query, fragment, port and user info are
        // therefore left out of the reported URI, which keeps the code and state values out of the
        // analytics payload.
        val uriWithoutQuery =
            Uri.Builder()
                .scheme(redirectUri.scheme)
                .authority(redirectUri.host)
                .path(redirectUri.path)
                .build()

        reportFailure(
            key = "authorizationRedirectUriValidationError",
            message = "Authorization failed. " +
                    "Received redirect URI does not match the session redirect URI value.",
            error = createSignInFailedError(),
            resetsState = true,
            payloads = *arrayOf(
                SignInPayload.create(state?.session, state),
                ErrorPayloads.uri(uriWithoutQuery.toString())
            )
        )

        return false
    }

    /**
     * Requires the Auth state that startSignIn set. It moves to TokenExchange with the same
     * session, then runs the exchange on the io dispatcher.
     */
    private fun exchangeCode(code: String) {
        val session = state?.session
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.AUTHORIZATION_STARTING_TOKEN_EXCHANGE)
                .addPayload(SignInPayload.create(session, state))
        )

        // Guards against a second exchange, or an exchange after the flow was reset. The state is
        // kept, so a running exchange is not disturbed.
        if (state !is OAuthState.Auth) {
            reportFailure(
                key = "authorizationAlreadyInProgressError",
                message = "Failed to initiate the exchange authorization token flow. " +
                        "Error: Current state should be auth but it was ${state?.label}.",
                error = createAlreadyInProgressError(),
                resetsState = false,
                payloads = *arrayOf(SignInPayload.create(session, state))
            )
            return
        }

        setState(OAuthState.TokenExchange(state?.session))

        scope.launch(CoroutineDispatchers.io()) {
            // On success, validateTokenResponse reads state?.session before resetState runs. A
            // non-null error from it turns an otherwise successful exchange into a failure. Both
            // callbacks reset to Idle before dispatching.
            tokenRepository.exchangeAuthorizationToken(
                code = code,
                session = state?.session,
                onSuccess = {
                    val error = tokenRepository.validateTokenResponse(it, state?.session)
                    resetState()

                    if (error == null) {
                        dispatchResult(
                            AuthorizationResult.AuthorizationSuccess(
                                AuthorizationResponse.TokenResponse(
                                    it
                                )
                            )
                        )
                    } else {
                        dispatchResult(AuthorizationResult.AuthorizationFailure(error))
                    }
                },
                onError = {
                    resetState()
                    dispatchResult(AuthorizationResult.AuthorizationFailure(it))
                }
            )
        }
    }

    private fun createAuthorizationUrl(
        configuration: IdpConfiguration,
        session: SignInSession,
        tokenizationId: String?
    ): String? {
        // A configuration without an authorization endpoint cannot produce a URL, so the flow
        // fails and resets.
        val authorizationEndpoint = configuration.authorizationEndpoint

        if (authorizationEndpoint == null) {
            reportFailure(
                key = "authorizationReadAuthorizationEndpointError",
                message = "Failed to initiate the authorization flow. " +
                        "Error: Failed to read authorization URL from the configuration.",
                error = createSignInFailedError(),
                resetsState = true,
                payloads = *arrayOf(SignInPayload.create(session, state))
            )
            return null
        }

        val authorizationUrl =
            authorizationEndpoint.buildUpon(session, tokenizationId)
        // Public clients get a code challenge appended to the URL. Confidential clients use the
        // URL as it was built. A null URL from buildUpon yields null in both branches.
        return when (session.clientType) {
            ClientType.PUBLIC -> {
                // Generate the code verifier
                val codeVerifier = generateCodeVerifier()

                // Store the code verifier in the state
                state?.let {
                    // Mutates the session object held by the current Auth state, so the later
                    // exchange finds the verifier there. setState republishes the same state to
                    // observers.
                    it.session?.codeVerifier = codeVerifier
                    setState(it)
                }

                // Produce the code challenge, append it to the URL
                authorizationUrl.appendCodeChallenge(createCodeChallenge(codeVerifier))?.toString()
            }

            ClientType.CONFIDENTIAL -> {
                authorizationUrl?.toString()
            }
        }
    }

    // SHA-256 hash of the ASCII bytes of the code verifier, encoded without padding.
    private fun createCodeChallenge(codeVerifier: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        val bytes = codeVerifier.toByteArray(Charsets.US_ASCII)
        // SHA-256 always yields 32 bytes, so the challenge length does not depend on the verifier
        // length.
        return digest.digest(bytes).encodeBase64NoPadding()
    }

    /**
     * Draws 32 bytes from SecureRandom.generateSeed and encodes them, giving each sign-in attempt
     * a new verifier.
     */
    private fun generateCodeVerifier(): String =
        SecureRandom().generateSeed(32).encodeBase64NoPadding()

    /**
     * Appends the session's OAuth parameters to the endpoint string in the order listed. Optional
     * values are added only when non-null. Any exception during parsing or building is reported,
     * resets the state, and yields null.
     */
    private fun String.buildUpon(
        session: SignInSession,
        tokenizationId: String?
    ): Uri? =
        runCatching {
            with(Uri.parse(this).buildUpon()) {
                // 1. Client ID
                appendQueryParameter("client_id", session.clientId)

                // 2. Redirect URI
                appendQueryParameter("redirect_uri", session.redirectUri)

                // 3. Nonce
                appendQueryParameter("nonce", session.nonce)

                // 4. State
                appendQueryParameter("state", session.state)

                // 5. Response type
                appendQueryParameter("response_type", "code")

                // 6. Scope
                appendQueryParameter("scope", session.scope)

                // 7. Market
                appendQueryParameter("market", session.market)

                // 8. UI locales
                session.uiLocales?.let { appendQueryParameter("ui_locales", it) }

                // 9. Funnel identifier of the session
                appendQueryParameter("funnel_id", session.funnelId)

                // 10. Prompt
                if (SdkDebugConfig.isDebugEnabled()) {
                    // Sent only while SdkDebugConfig reports debug mode, even if prompt was set at
                    // another time.
                    prompt?.let { appendQueryParameter("prompt", it) }
                }

                // 11. Tokenization identifier
                tokenizationId?.let { appendQueryParameter("tokenization_id", it) }

                // 12. Build
                build()
            }
        }.onFailure { throwable ->
            reportFailure(
                key = "authorizationBuildAuthorizationEndpointError",
                message = "Failed to initiate the authorization flow. " +
                        "Error: Failed to build the authorization URL. " +
                        "URL: $this. Error: ${throwable.message}",
                error = createSignInFailedError(),
                resetsState = true,
                payloads = *arrayOf(SignInPayload.create(session, state))
            )
        }.getOrNull()

    private fun Uri?.appendCodeChallenge(codeChallenge: String): Uri? =
        this?.buildUpon()?.run {
            // "S256" tells the server that the challenge is the SHA-256 hash produced by
            // createCodeChallenge, so it can check the verifier sent at token exchange.
            appendQueryParameter("code_challenge_method", "S256")
            appendQueryParameter("code_challenge", codeChallenge)
            build()
        }

    override fun onActivityResult(resultCode: Int, intent: Intent?) {
        // Codes other than RESULT_OK, RESULT_CANCELED and 2 are ignored, and the state is left
        // unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // A null intent or missing data reaches validateRedirectUri as null, which is
                // reported as a null response URI.
                handleRedirect(intent?.data)
            }

            Activity.RESULT_CANCELED -> {
                debug("signInCancelled: Sign-in cancelled.")
                val message = intent?.getStringExtra("msdk_redirect_launcher_message")
                // A cancellation is not a failure. It resets to Idle and passes along the optional
                // launcher message, which may be null.
                resetState()
                dispatchResult(AuthorizationResult.AuthorizationCancelled(message))
            }

            // Failure reported by the redirect launcher activity
            2 -> {
                // The launcher's message becomes the logged failure text, defaulting to "Unknown
                // error", and the state is reset.
                val error = intent?.getStringExtra("msdk_redirect_launcher_message") ?: "Unknown error"
                reportFailure(
                    key = "authorizationActivityResultFailedError",
                    message = error,
                    error = createSignInFailedError(),
                    resetsState = true
                )
            }

            else -> {}
        }
    }
}
