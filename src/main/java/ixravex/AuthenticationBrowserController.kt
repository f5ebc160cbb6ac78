/*
 * Opens an authentication URL in a custom tab and reports the outcome through a callback of
 * AuthenticationBrowserResponse. openAuthenticationBrowser runs its checks in order: a session
 * already in progress, a URL not matching the whitelist, no Activity reachable from the host view,
 * and the tab failing to open. Each failure logs an analytics event, calls the callback with a
 * Failure and returns a failed Result. After a successful open, the inner callback turns the
 * activity result into a Success with the redirect Uri or into a Failure. createMessageHandler
 * wires the action messenger to this controller through a request handler, and dependencyContainer
 * supplies configuration, the host view and the analytics logger.
 */
package ixravex

import action.ActionMessageListener
import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.core.FeatureFlags
import app.utils.failure
import authmodel.AuthenticationBrowserResponse
import bridge.payload.AuthenticationBrowserPayload
import app.platform.getActivity
import browser.messages.DependencyContainer
import core.CoreHandler
import logging.debug
import web.AuthorizationCallback
import web.CustomTabsFeature

internal class AuthenticationBrowserController(
    val dependencyContainer: DependencyContainer?
) : CoreHandler {

    /**
     * Every event from this controller carries the same payload built from the URL, the
     * correlation id and the feature flag, so start, cancel, redirect and error events can be
     * matched to one attempt.
     */
    private fun createEventData(url: String, correlationId: String?): AuthenticationBrowserPayload {
        return AuthenticationBrowserPayload.create(url, correlationId, FeatureFlags.isIxraVexSupported())
    }

    private fun sendEvent(type: EventType, url: String, correlationId: String?) {
        val eventBuilder = LogEventMapper.fromEvent(type)
            .addPayload(createEventData(url, correlationId))
        dispatchEvent(eventBuilder)
    }

    private fun dispatchEvent(eventBuilder: AnalyticsEvent.AnalyticsEventBuilder) {
        // With no container or no logger the event is dropped, and the browser flow goes on
        // regardless.
        dependencyContainer?.analyticsLoggerDelegate?.logEvent(eventBuilder)
    }

    private fun sendErrorEvent(name: String, message: String, url: String, correlationId: String?) {
        debug(message)
        val eventBuilder = LogEventMapper.eventWithMessage(name, message)
            .addPayload(createEventData(url, correlationId))
        dispatchEvent(eventBuilder)
    }

    private fun isUrlWhitelisted(url: String): Boolean {
        // Remote whitelist from the configuration, or the built-in patterns when none is configured.
        val whitelistedPatterns = dependencyContainer?.configFile
            ?.configuration
            ?.featureToggles
            ?.authenticationBrowser
            ?.whitelistedUrls ?: whitelistPatterns

        // The configured list replaces the built-in patterns entirely when present, so an empty
        // configured list lets no URL through. Each pattern is compiled case-insensitively and
        // must match the whole URL, not just a part of it. A pattern that fails to compile is
        // logged and counts as no match, while the remaining patterns are still tried.
        return whitelistedPatterns.any { pattern ->
            try {
                Regex(pattern, RegexOption.IGNORE_CASE).matches(url)
            } catch (e: Throwable) {
                debug("Failed to parse regex: $pattern. Error: ${e.message}"
                )
                false
            }
        }
    }

    fun openAuthenticationBrowser(
        url: String,
        correlationId: String?,
        ephemeral: Boolean,
        callback: (AuthenticationBrowserResponse) -> Unit
    ): Result<Unit> {
        // The start event is sent before any check, so a rejected attempt still shows a start
        // followed by its specific event.
        sendEvent(EventType.AUTHENTICATION_BROWSER_START, url, correlationId)

        // This check comes first, so a second request is answered ALREADY_IN_PROGRESS even when
        // its URL would also be rejected.
        if (CustomTabsFeature.isInProgress()) {
            val message = "Authentication browser is already in progress."

            sendEvent(EventType.AUTHENTICATION_BROWSER_ALREADY_IN_PROGRESS, url, correlationId)
            callback(
                AuthenticationBrowserResponse.Failure(
                    AuthenticationBrowserStatus.ALREADY_IN_PROGRESS,
                    message
                )
            )
            return failure(message)
        }

        if (!isUrlWhitelisted(url)) {
            val message = "URL is not whitelisted."

            sendErrorEvent("authenticationBrowserUrlNotWhitelistedError", message, url, correlationId)
            callback(
                AuthenticationBrowserResponse.Failure(
                    AuthenticationBrowserStatus.FAILED,
                    message
                )
            )
            return failure(message)
        }

        // The Activity is reached through the host view and is null when the container, its host
        // context or the view is absent.
        val activity = dependencyContainer?.hostContext?.view?.getActivity()
        if (activity == null) {
            val message = "Failed to find an Activity to open custom tabs."

            sendErrorEvent("authenticationBrowserFoundNoActivityError", message, url, correlationId)
            callback(
                AuthenticationBrowserResponse.Failure(
                    AuthenticationBrowserStatus.FAILED,
                    message
                )
            )
            return failure(message)
        }

        val openResult = CustomTabsFeature.openCustomTab(
            activity = activity,
            url = url,
            ephemeral = ephemeral,
            authorizationCallback = AuthenticationBrowserCallback(url, correlationId, callback)
        )

        // Only an explicit false counts as failure. Once the tab is open, the response arrives
        // later through AuthenticationBrowserCallback rather than from this method, so
        // Result.success only means the tab was launched.
        if (openResult == false) {
            val message = "Failed to open custom tabs."

            sendErrorEvent("authenticationBrowserFailedToOpenCustomTabError", message, url, correlationId)
            callback(
                AuthenticationBrowserResponse.Failure(
                    AuthenticationBrowserStatus.FAILED,
                    message
                )
            )
            return failure(message)
        }
        return Result.success(Unit)
    }

    /**
     * Inner class so it can reuse the outer sendEvent and sendErrorEvent, with the URL and
     * correlation id captured for this one attempt.
     */
    private inner class AuthenticationBrowserCallback(
        private val url: String,
        private val correlationId: String?,
        private val resultCallback: ((AuthenticationBrowserResponse) -> Unit)
    ) : AuthorizationCallback {
        override fun onActivityStarted() {
            // No additional handling is needed after the custom tab is opened.
        }

        /**
         * A null failure message from the custom tab is replaced by a generic text, so this
         * Failure always carries a message.
         */
        override fun onActivityStartFailed(message: String?) {
            val errorMessage = message ?: "Authentication failed with an unknown error."

            sendErrorEvent("authenticationBrowserActivityStartFailureError", errorMessage, url, correlationId)
            resultCallback(
                AuthenticationBrowserResponse.Failure(
                    AuthenticationBrowserStatus.FAILED,
                    errorMessage
                )
            )
        }

        /**
         * The caller gets the Success before the redirected analytics event is logged.
         */
        fun onRedirect(uri: Uri) {
            resultCallback(AuthenticationBrowserResponse.Success(uri))
            sendEvent(EventType.AUTHENTICATION_BROWSER_REDIRECTED, url, correlationId)
        }

        override fun onActivityResult(resultCode: Int, intent: Intent?) {
            when (resultCode) {
                // RESULT_OK alone is not enough, because the redirect Uri must be in the Intent's
                // data. A null Intent and an Intent without data get separate error event names,
                // but both end as FAILED.
                Activity.RESULT_OK -> {
                    val uri = intent?.data
                    if (uri != null) {
                        onRedirect(uri)
                    } else {
                        val (eventName, message) = if (intent == null) {
                            "authenticationBrowserMissingIntentError" to "Response Intent is null."
                        } else {
                            "authenticationBrowserMissingUrlError" to "Redirect URL is missing."
                        }

                        sendErrorEvent(eventName, message, url, correlationId)
                        resultCallback(
                            AuthenticationBrowserResponse.Failure(
                                AuthenticationBrowserStatus.FAILED,
                                message
                            )
                        )
                    }
                }
                // Cancellation carries no message, so the messenger's response for it lists only
                // success=false and the reason.
                Activity.RESULT_CANCELED -> {
                    resultCallback(
                        AuthenticationBrowserResponse.Failure(
                            AuthenticationBrowserStatus.USER_CANCELED
                        )
                    )
                    sendEvent(EventType.AUTHENTICATION_BROWSER_USER_CANCELLED, url, correlationId)
                }
                else -> {
                    // Any other code is reported with its number; for example, resultCode 2 gives
                    // "Authentication failed with an unexpected activity result: 2".
                    val message = "Authentication failed with an unexpected activity result: $resultCode"

                    sendErrorEvent("authenticationBrowserActivityResultError", message, url, correlationId)
                    resultCallback(
                        AuthenticationBrowserResponse.Failure(
                            AuthenticationBrowserStatus.FAILED,
                            message
                        )
                    )
                }
            }
        }
    }

    /**
     * These built-in patterns apply only when the configuration has no whitelist. Both require
     * https and allow zero or more dot-separated subdomain labels before the fixed host. After the
     * host they allow only a path starting with / or a query starting with ?, so a port or a
     * longer domain after the host is rejected.
     */
    private val whitelistPatterns = listOf(
        "^https://(([a-zA-Z0-9-]+\\.)+)?paymentvendor\\.example((\\/|\\?).*)?$",
        "^https://(([a-zA-Z0-9-]+\\.)+)?paymentvendorcdn\\.example((\\/|\\?).*)?$"
    )

    /**
     * Each call builds a fresh messenger and request handler that point back at this controller
     * and share the container's analytics logger.
     */
    override fun createMessageHandler(): ActionMessageListener =
        AuthenticationBrowserActionMessenger(
            AuthenticationBrowserRequestHandler(
            authenticationBrowserController = this,
                analyticsLoggerDelegate = dependencyContainer?.analyticsLoggerDelegate
        ),
            dependencyContainer?.analyticsLoggerDelegate
        )
}
