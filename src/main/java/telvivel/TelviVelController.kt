/*
 * Opens a URL in a custom tab after checking, in this order, that the URL is supported, that an
 * Activity can be found from the host view, and that a custom-tabs package exists. Each call logs
 * a show-called event first and exactly one show-result event last. Each failing check also logs
 * an error and a named failure event, then returns a failure. Analytics go through the dependency
 * container's logger delegate. The controller also builds the message listener that routes
 * messages back into openSandboxedBrowser.
 */
package telvivel

import action.ActionMessageListener
import analytics.EventType
import analytics.event.AnalyticsEvent.AnalyticsEventBuilder
import analyticsevents.LogEventMapper
import app.payload.URLPayload as UrlPayload
import app.platform.CustomTabsUtil
import app.platform.UrlIntentResolver
import app.utils.WeakDelegate
import app.utils.failure
import bridge.payload.ShowResultPayload
import browser.messages.DependencyContainer
import app.platform.getActivity
import core.CoreHandler
import logging.error
import web.CustomTabsFeature

/**
 * Opens a sandboxed internal browser in custom tabs and logs the outcome.
 */
internal class TelviVelController(container: DependencyContainer) : CoreHandler {
    val dependencyContainer: DependencyContainer? by WeakDelegate(container)

    // -- Analytics logging --

    private fun logEvent(event: AnalyticsEventBuilder) {
        // Does nothing when the container or its analytics delegate is null, so a missing logger
        // skips the event without raising an error.
        dependencyContainer?.analyticsLoggerDelegate?.log(event)
    }

    private fun logShowCalled(url: String) {
        logEvent(LogEventMapper.fromEvent(EventType.SANDBOX_BROWSER_SHOW_CALLED).addPayload(UrlPayload(url)))
    }

    private fun logFailure(name: String, message: String, url: String) {
        logEvent(LogEventMapper.eventWithMessage(name, message).addPayload(UrlPayload(url)))
    }

    private fun logShowResult(url: String, success: Boolean) {
        logEvent(
            LogEventMapper.fromEvent(EventType.SANDBOX_BROWSER_SHOW_RESULT)
                .addPayload(UrlPayload(url))
                .addPayload(ShowResultPayload(success))
        )
    }

    // -- Open sandboxed browser --

    fun openSandboxedBrowser(url: String): Result<Unit> {
        logShowCalled(url)

        // The support check runs before the Activity lookup, so an unsupported URL gets the
        // unsafe-url failure name even when no Activity exists.
        if (!UrlIntentResolver.isSupportedUri(url)) {
            val message = "URL is unsafe."
            error(message)
            logFailure("failedToShowSandboxedInternalBrowserUnsecureUrl", message, url)
            val result = failure<Unit>(message)
            logShowResult(url, result.isSuccess)
            return result
        }

        // A null at any step of the container, host context or view chain ends in the Activity
        // failure below.
        val activity = dependencyContainer?.hostContext?.view?.getActivity()
        if (activity == null) {
            val message = "Failed to find an Activity to open custom tabs."
            error(message)
            logFailure("failedToShowSandboxedInternalBrowser", message, url)
            val result = failure<Unit>(message)
            logShowResult(url, result.isSuccess)
            return result
        }

        if (!CustomTabsUtil.hasCustomTabs(activity)) {
            val message = "Found no package that can open custom tabs."
            error(message)
            logFailure("failedToShowSandboxedInternalBrowser", message, url)
            val result = failure<Unit>(message)
            logShowResult(url, result.isSuccess)
            return result
        }

        // Open the URL in a custom tab; a missing launcher counts as success.
        val opened = CustomTabsFeature.openCustomTab(
            activity = activity,
            url = url
        ) ?: true
        // Only an explicit false from the launcher reaches this failure branch.
        if (!opened) {
            val message = "Failed to open custom tabs."
            error(message)
            logFailure("failedToShowSandboxedInternalBrowser", message, url)
            val result = failure<Unit>(message)
            logShowResult(url, result.isSuccess)
            return result
        }

        val result = Result.success(Unit)
        logShowResult(url, result.isSuccess)
        return result
    }

    /**
     * The handler and the messenger each get the container's current analytics delegate, read
     * separately. A null container gives both of them null.
     */
    override fun createMessageHandler(): ActionMessageListener {
        return TelviVelActionMessenger(
            TelviVelActionHandler(this, dependencyContainer?.analyticsLoggerDelegate),
            dependencyContainer?.analyticsLoggerDelegate
        )
    }
}
