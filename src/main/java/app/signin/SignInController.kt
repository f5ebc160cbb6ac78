/*
 * Runs one sign-in attempt for a component. First validateParams checks the client id, scope,
 * market and return URL, and reports the first failure it finds. Then startSignIn may wait for a
 * tokenization id from the merchant callback before it hands the session to SignInFlow. SignInFlow
 * reports back through onResult, which turns tokens, failures and cancellations into product
 * events or errors and delivers them to the component API on the main dispatcher. A Timer and a
 * resume-once wrapper guard the tokenization wait, so the callback, the timeout and the error
 * paths can race without resuming the suspended coroutine twice.
 */
package app.signin

import android.content.Context
import android.net.Uri
import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import app.config.lastTimeout
import app.platform.IntentResolver
import app.utils.WeakDelegate
import auth.SignInError
import auth.AuthorizationResponse
import auth.AuthorizationResult
import auth.SignInFlow
import auth.SignInSession
import bridge.payload.Payload
import bridge.payload.ReturnUrlPayload
import com.selviren.mobile.sdk.activity.KlarnaRedirectReceiverActivity
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.api.signin.KlarnaSignInTokenizationCallback
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import browser.messages.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.debug
import sdk.SdkDependencies
import browser.messages.DependencyContainer
import signin.payload.SignInPayload
import signin.payload.SignInTokenizationPayload
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Implements ResultListener so that SignInFlow can deliver authorization results, and
 * CoroutineScope so that sign-in and event dispatch can launch coroutines. timeoutMillis is a var
 * because startSignIn overwrites it whenever the config supplies a timeout.
 */
internal class SignInController(
    dependencyContainer: DependencyContainer,
    klarnaComponent: KlarnaComponent?,
    context: Context,
    tokenizationCallback: KlarnaSignInTokenizationCallback? = null,
    private var timeoutMillis: Long = 3000
) : SignInFlow.ResultListener, CoroutineScope {

    /**
     * The container, component and callback are read through WeakDelegate properties, which the
     * code treats as nullable. When a read gives null, the action is skipped without notice: no
     * analytics, no event and no error delivery.
     */
    private var dependencyContainer by WeakDelegate(dependencyContainer)

    private var klarnaComponent: KlarnaComponent? by WeakDelegate(klarnaComponent)

    /**
     * Built from the delegated container. Only validateReturnUrl uses it, through
     * getValidationError.
     */
    private val returnUrlValidator = SdkDependencies(this.dependencyContainer)

    private var tokenizationCallback: KlarnaSignInTokenizationCallback? by WeakDelegate(tokenizationCallback)

    /**
     * Holds the timer of the latest tokenization wait, so that a new wait can cancel the previous
     * timer before it schedules its own.
     */
    private var timeoutTimer: Timer? = null

    /**
     * When this holds a non-blank value, awaitTokenization resumes with it at once and does not
     * call the tokenization callback.
     */
    private var cachedTokenizationId: String? = null

    /**
     * The controller is passed in twice. onResult is where this flow's authorization results
     * arrive.
     */
    private val signInFlow = SignInFlow(dependencyContainer, context, this, this)
    val state = signInFlow.stateLiveData

    // Scopes that require a tokenization id before signing in
    private val requiredScopes = arrayOf("payment:customer_not_present", "payment:customer_present")

    /**
     * Any throwable raised here is caught and only logged, so construction never fails at this
     * step. That includes the explicit NullPointerException thrown when the context or the config
     * manager comes back null. The initialized event is logged in every case.
     */
    init {
        try {
            this.dependencyContainer?.context?.let {
                this.dependencyContainer?.configManager
            } ?: throw NullPointerException("Failed to retrieve context")
        } catch (t: Throwable) {
            debug("Failed to initialize assets, error: ${t.message}")
        }

        trackEvent(LogEventMapper.fromEvent(EventType.SIGN_IN_CONTROLLER_INITIALIZED))
    }

    /**
     * Every read builds a new context from the main dispatcher plus a fresh SupervisorJob.
     * Coroutines launched from this scope therefore share no parent job, and a failure in one
     * cannot cancel another.
     */
    override val coroutineContext: CoroutineContext
        get() = CoroutineDispatchers.main().plus(SupervisorJob())

    /**
     * Returns null if any link in the chain is null. In that case startSignIn keeps the current
     * timeoutMillis, which starts at the constructor default of 3000 ms.
     */
    fun getTokenizationTimeout(): Int? =
        this.dependencyContainer?.configManager?.buildOverrideList()?.lastTimeout()

    override fun onResult(authorizationResult: AuthorizationResult) {
        // The flow state is captured once, before the branch, so every payload built below
        // describes the same snapshot.
        val state = signInFlow.state

        when (authorizationResult) {
            is AuthorizationResult.AuthorizationSuccess -> {
                val response = authorizationResult.result
                // Only a TokenResponse produces an event. Any other success response type ends
                // here with nothing logged or sent.
                if (response is AuthorizationResponse.TokenResponse) {
                    val authToken = response.tokens
                    // expiresIn is turned into text, so 3600 becomes "3600" and null stays null.
                    // The other token fields are copied unchanged.
                    val signInToken = KlarnaSignInToken(
                        authToken.accessToken,
                        authToken.refreshToken,
                        authToken.idToken,
                        authToken.expiresIn?.toString(),
                        authToken.scope,
                        authToken.tokenType
                    )

                    trackEvent(
                        LogEventMapper.fromEvent(EventType.SIGN_IN_LOGIN_SUCCESSFUL)
                            .addPayload(
                                SignInPayload.create(
                                    state?.session,
                                    state
                                )
                            )
                    )

                    // sendEvent resets the flow state before the token event goes out.
                    sendEvent(buildEvent("KlarnaSignInToken", mapOf(
                        "KlarnaSignInToken" to signInToken)))
                }
            }
            is AuthorizationResult.AuthorizationFailure -> {
                val error = authorizationResult.result
                // The failure becomes a public sign-in error. reportFailure logs it as a failed
                // login only when it is fatal, but delivers it to the error handler in every case.
                reportFailure(error = toSignInError(error), signInSession = state?.session)
            }
            is AuthorizationResult.AuthorizationCancelled -> {
                trackEvent(
                    LogEventMapper.fromEvent(EventType.SIGN_IN_USER_CANCELLED)
                        .addPayload(
                            SignInPayload.create(
                                state?.session,
                                state
                            )
                        )
                        .apply { authorizationResult.message?.let {
                            // The cancellation message is added to the analytics event only when
                            // it is non-null.
                            addExtraPair("message" to it)
                        } }
                )

                sendEvent(buildEvent("KlarnaSignInUserCancelled", emptyMap()))
            }
        }
    }

    /**
     * The event is scoped to the sign-in product only and carries the current session id. The id
     * is null when the container or the component API is gone.
     */
    private fun buildEvent(eventName: String, payload: Map<String, Any>) = KlarnaProductEvent(
        eventName,
        KlarnaProduct.KLARNA_SIGN_IN.toSet(),
        payload,
        dependencyContainer?.componentApi?.sessionId
    )

    /**
     * Copies the name, message and fatal flag of the internal error, and adds the session id read
     * at call time.
     */
    fun toSignInError(error: SignInError): KlarnaSignInError {
        return KlarnaSignInError(
            error.name,
            error.message,
            error.isFatal,
            dependencyContainer?.componentApi?.sessionId
        )
    }

    /**
     * Resolves to a tokenization id, or to null when sign-in should go on without one. The checks
     * run in a fixed order: required scopes, cached id, missing callback, and finally the callback
     * raced against the timeout timer.
     */
    private suspend fun awaitTokenization(
        signInSession: SignInSession,
        timeoutMillis: Long,
        tokenizationCallback: KlarnaSignInTokenizationCallback?
    ): String? = suspendCoroutine<String?> { continuation ->
        if (!requiredScopes.any { signInSession.scope?.contains(it) == true }) {
            return@suspendCoroutine continuation.resume(null)
        }

        cachedTokenizationId?.takeIf { it.isNotBlank() }?.let(continuation::resume) ?: run {
            // With no callback, the coroutine resumes with null first, so sign-in goes on without
            // an id. The non-fatal missing-callback error is reported after that.
            if (tokenizationCallback == null) {
                continuation.resume(null)

                val message =
                    "Found ${requiredScopes.joinToString(" or ")} in scope but tokenizationCallback is null."

                val exception = KlarnaSignInError(
                    "KlarnaSignInErrorMissingTokenizationCallback",
                    message,
                    false,
                    dependencyContainer?.componentApi?.sessionId
                )

                return@run reportError(
                    errorName = "signInTokenizationNoCallbackError",
                    message = exception.message,
                    signInError = exception,
                    signInSession = signInSession,
                    SignInPayload.create(
                        signInSession,
                        signInFlow.state
                    )
                )
            }

            // Cancels a timer left over from an earlier wait, so that timer cannot fire into this
            // attempt.
            timeoutTimer?.cancel()
            // From here on, the callback, the invalid-id path and the timer all resume through
            // this wrapper, and only the first of them takes effect.
            val resumeOnce = onceContinuation(continuation)
            val timer = startTimeoutTimer(signInSession, timeoutMillis, resumeOnce)
            timeoutTimer = timer

            // If the component is null, the callback is never invoked, and only the timer will
            // resume the coroutine once timeoutMillis has passed.
            klarnaComponent?.also { component ->
                tokenizationCallback.onTokenization(component) { tokenizationId ->
                    timer.cancel()

                    trackEvent(
                        LogEventMapper.fromEvent(EventType.SIGN_IN_TOKENIZATIONID_RECEIVED)
                            .addPayload(
                                SignInTokenizationPayload(tokenizationId)
                            )
                    )

                    // A blank id, such as "" or "   ", falls through to the invalid-id error
                    // below.
                    if (tokenizationId.isNotBlank()) {
                        return@onTokenization resumeOnce.resume(tokenizationId)
                    }

                    val message =
                        "Found ${requiredScopes.joinToString(" or ")} in scope but tokenizationId is invalid."

                    val exception = KlarnaSignInError(
                        "KlarnaSignInErrorInvalidTokenizationId",
                        message,
                        false,
                        dependencyContainer?.componentApi?.sessionId
                    )

                    reportError(
                        errorName = "signInInvalidTokenizationIdError",
                        message = exception.message,
                        signInError = exception,
                        signInSession = signInSession,
                        SignInPayload.create(
                            signInSession,
                            signInFlow.state
                        )
                    )

                    // After the error is reported, the coroutine resumes with null, so sign-in
                    // continues without a tokenization id.
                    resumeOnce.resume(null)
                }

                // This is logged as soon as onTokenization returns, which may happen before or
                // after the id is delivered.
                trackEvent(
                    LogEventMapper.fromEvent(
                        EventType.SIGN_IN_TOKENIZATION_CALLBACK_CALLED
                    )
                )
            }
        }
    }

    /**
     * AtomicBoolean.compareAndSet lets exactly one resumeWith through, from whichever thread calls
     * first, and drops every later call. Resuming a continuation twice would throw, so the wrapper
     * prevents that. The context is forwarded unchanged.
     */
    private fun onceContinuation(continuation: Continuation<String?>): Continuation<String?> {
        val resumed = AtomicBoolean(false)
        return object : Continuation<String?> {
            override val context: CoroutineContext
                get() = continuation.context

            override fun resumeWith(result: Result<String?>) {
                if (resumed.compareAndSet(false, true)) continuation.resumeWith(result)
            }
        }
    }

    /**
     * The task runs on the Timer's own background thread, first after timeoutMillis. The schedule
     * repeats every timeoutMillis, but the task cancels its timer before doing anything, so it
     * runs at most once.
     */
    fun startTimeoutTimer(
        signInSession: SignInSession,
        timeoutMillis: Long,
        continuation: Continuation<String?>
    ): Timer = Timer().apply {
        schedule(object : TimerTask() {
            override fun run() {
                this@apply.cancel()
                // The continuation is resumed with null before the error is reported, so sign-in
                // continues even though the timeout error is delivered.
                continuation.resume(null)

                val message =
                    "KlarnaSignInTokenizationCallback.tokenizationTrigger timeout $timeoutMillis ms."

                val exception = KlarnaSignInError(
                    "KlarnaSignInErrorTokenizationCallbackTimeout",
                    message,
                    false,
                    dependencyContainer?.componentApi?.sessionId
                )

                reportError(
                    errorName = "signInTokenizationCallbackTimeoutError",
                    message = exception.message,
                    signInError = exception,
                    signInSession = signInSession,
                    SignInPayload.create(
                        signInSession,
                        signInFlow.state
                    )
                )
            }
        }, timeoutMillis, timeoutMillis)
    }

    fun resetFlow() {
        signInFlow.preload()
    }

    /**
     * resetState runs synchronously, before the coroutine is launched, so the flow state is
     * already reset by the time the handler receives the event.
     */
    private fun sendEvent(event: KlarnaProductEvent) {
        signInFlow.resetState()

        // Hops to io and then back to main. The container is read again when the event is
        // delivered, so it may have become null by then, and the event is then dropped.
        launch(CoroutineDispatchers.io()) {
            // The merchant's handler is called on the main thread.
            withContext(CoroutineDispatchers.main()) {
                dependencyContainer?.componentApi?.handleEvent(
                    event,
                    dependencyContainer?.analyticsLoggerDelegate
                )
            }
        }
    }

    private fun reportFailure(
        error: KlarnaSignInError,
        signInSession: SignInSession?
    ) {
        // Only fatal errors are logged as a failed login. Every error, fatal or not, is still
        // passed to handleError below.
        if (error.isFatal) {
            trackEvent(
                LogEventMapper.fromEvent(EventType.SIGN_IN_LOGIN_FAILED)
                    .addPayload(
                        SignInPayload.create(
                            signInSession,
                            signInFlow.state
                        )
                    )
            )
        }

        launch(CoroutineDispatchers.io()) {
            // The merchant's handler is called on the main thread.
            withContext(CoroutineDispatchers.main()) {
                dependencyContainer?.componentApi?.handleError(
                    error,
                    dependencyContainer?.analyticsLoggerDelegate
                )
            }
        }
    }

    private fun trackEvent(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        // Does nothing when the container or its logger delegate is null.
        dependencyContainer?.analyticsLoggerDelegate?.logEvent(builder)
    }

    /**
     * Three steps in order: a local debug log, an analytics event carrying only the non-null
     * payloads, then reportFailure so the error reaches the handler.
     */
    private fun reportError(
        errorName: String,
        message: String,
        signInError: KlarnaSignInError,
        signInSession: SignInSession?,
        vararg payload: Payload?
    ) {
        debug("$errorName: $message")

        trackEvent(LogEventMapper.eventWithMessage(errorName, message)
            .addPayloads(payload.asList().filterNotNull()))

        reportFailure(
            error = signInError,
            signInSession = signInSession
        )
    }

    fun startSignIn(
        signInSession: SignInSession
    ) {
        launch {
            // The configured timeout replaces timeoutMillis permanently. A later call where the
            // config returns null keeps the last configured value.
            getTokenizationTimeout()?.let { timeoutMillis = it.toLong() }

            // Suspends until a tokenization id or null arrives, so SignInFlow starts only after
            // the callback, the timeout or an error path has resolved the wait.
            val tokenizationId = awaitTokenization(
                signInSession = signInSession,
                timeoutMillis = timeoutMillis,
                tokenizationCallback = tokenizationCallback
            )

            signInFlow.startSignIn(signInSession, tokenizationId)
        }
    }

    /**
     * Any throwable from parsing the URI or resolving the activity gives false, so the return URL
     * is then treated as not routed to the redirect receiver.
     */
    fun isRedirectReceiverConfigured(context: Context, uriString: String?): Boolean = try {
        IntentResolver.hasExportedActivity(
            context,
            Uri.parse(uriString),
            KlarnaRedirectReceiverActivity::class.java.name
        )
    } catch (t: Throwable) {
        false
    }

    private fun validateClientId(
        clientId: String?,
        signInSession: SignInSession
    ): Boolean = clientId?.takeIf { it.isNotBlank() }?.run {
        return@run true
    } ?: run {
        val exception = KlarnaSignInError(
            "KlarnaSignInErrorInvalidClientID",
            "Missing Client ID value.",
            true,
            dependencyContainer?.componentApi?.sessionId
        )

        reportError(
            errorName = "signInInvalidClientIdError",
            message = exception.message,
            signInError = exception,
            signInSession = signInSession,
            SignInPayload.create(
                signInSession,
                signInFlow.state
            )
        )

        return@run false
    }

    private fun validateMarket(
        market: String?,
        signInSession: SignInSession
    ): Boolean = market?.takeIf { it.isNotBlank() }?.run {
        return@run true
    } ?: run {
        val exception = KlarnaSignInError(
            "KlarnaSignInErrorInvalidMarket",
            "Missing market value.",
            true,
            dependencyContainer?.componentApi?.sessionId
        )

        reportError(
            errorName = "signInInvalidMarketError",
            message = exception.message,
            signInError = exception,
            signInSession = signInSession,
            SignInPayload.create(
                signInSession,
                signInFlow.state
            )
        )

        return@run false
    }

    /**
     * Will check if required fields have been filled with valid values
     *
     * @return false if any of the following params is missing or invalid: client ID, scope, market, or return URL
     */
    fun validateParams(signInSession: SignInSession): Boolean {
        // Each check reports its own error and returns early. A session with both the client id
        // and the market missing therefore reports only the client id error. The validated event
        // is logged only when all four checks pass.
        trackEvent(
            LogEventMapper.fromEvent(EventType.SIGN_IN_VALIDATING_PARAMS).addPayload(
                SignInPayload.create(
                    signInSession,
                    signInFlow.state
                )
            )
        )

        if (!validateClientId(signInSession.clientId, signInSession = signInSession)) {
            return false
        }

        if (!validateScope(signInSession.scope, signInSession = signInSession)) {
            return false
        }

        if (!validateMarket(signInSession.market, signInSession = signInSession)) {
            return false
        }

        if (!validateReturnUrl(signInSession.returnUrl, signInSession = signInSession)) {
            return false
        }

        trackEvent(
            LogEventMapper.fromEvent(EventType.SIGN_IN_VALIDATED_PARAMS).addPayload(
                SignInPayload.create(
                    signInSession,
                    signInFlow.state
                )
            )
        )

        return true
    }

    /**
     * Will check if [KlarnaRedirectReceiverActivity] can receive the return URL
     *
     * @return null if [KlarnaRedirectReceiverActivity] is properly set up in manifest, otherwise the error
     */
    private fun checkCustomTabsReturnUrl(returnUrl: String?): KlarnaSignInError? {
        dependencyContainer?.context?.let {
            if (!isRedirectReceiverConfigured(it, returnUrl)) {
                val message = "${KlarnaRedirectReceiverActivity::class.java.simpleName} is not " +
                        "configured with intent-filter for returnURL."
                return KlarnaSignInError(
                    "KlarnaSignInErrorInvalidCustomTabsReturnUrl",
                    message,
                    true,
                    dependencyContainer?.componentApi?.sessionId
                )
            }
        }
        return null
    }

    private fun validateReturnUrl(
        returnUrl: String?,
        signInSession: SignInSession
    ): Boolean {
        // A validator failure goes straight to reportFailure, with no debug log or analytics error
        // event. The message falls back to a generated text when the error has none.
        returnUrlValidator.getValidationError(returnUrl)?.let { error ->
            val message = error.message ?: "Invalid returnUrl value: $returnUrl"

            reportFailure(
                error = KlarnaSignInError(
                    "InvalidReturnUrlError",
                    message,
                    true,
                    dependencyContainer?.componentApi?.sessionId
                ),
                signInSession = signInSession
            )

            return false
        }

        // Runs only after the validator has accepted the URL. Its error also carries the raw
        // return URL in the analytics payload.
        checkCustomTabsReturnUrl(returnUrl)?.let { error ->
            reportError(
                errorName = "signInInvalidCustomTabsReturnUrl",
                message = error.message,
                signInError = error,
                signInSession = signInSession,
                SignInPayload.create(
                    signInSession,
                    signInFlow.state
                ),
                ReturnUrlPayload(returnUrl)
            )

            return false
        }

        return true
    }

    private fun validateScope(
        scope: String?,
        signInSession: SignInSession
    ): Boolean = scope?.takeIf {
        it.isNotBlank()
    }?.run {
        return@run true
    } ?: run {
        val exception = KlarnaSignInError(
            "KlarnaSignInErrorInvalidScope",
            "Missing scope value.",
            true,
            dependencyContainer?.componentApi?.sessionId
        )

        reportError(
            errorName = "signInInvalidScopeError",
            message = exception.message,
            signInError = exception,
            signInSession = signInSession,
            SignInPayload.create(
                signInSession,
                signInFlow.state
            )
        )

        return@run false
    }
}
