/*
 * Answers two bridge actions about external apps: "testExternalApp" reports how available an app
 * for a URL is, and "openExternalApp" launches that URL through an Android VIEW intent. Both flows
 * run in the same order: log a start event, validate the URL, fetch the shared application
 * context, do the work, and send a response. That response reuses the request's sender and message
 * ID so the web side can match it. Each exit path sends a response, and failure paths also report
 * an error through the logging helper and log a failure event.
 */
package app.bridge.handlers

import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.core.MainController
import app.core.NativeFunctionHandler
import app.platform.getUriAvailability
import app.utils.ExternalAppAvailability
import app.utils.WeakDelegate
import bridge.message.BridgeMessage
import bridge.params.getUrl
import bridge.payload.ExceptionPayload
import bridge.payload.ExternalAppPayload
import bridge.payload.WebViewMessagePayload
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import logging.debug
import logging.error

internal class ExternalAppHandler(analyticsLoggerDelegate: AnalyticsLoggerDelegate) : NativeFunctionHandler {

    private val analyticsLoggerDelegate by WeakDelegate(analyticsLoggerDelegate)
    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        when (message.action) {
            "testExternalApp" -> this.testExternalApp(
                message,
                nativeFunctionsController
            )
            "openExternalApp" -> this.openExternalApp(
                message,
                nativeFunctionsController
            )
        }
    }

    override fun canHandle(message: BridgeMessage): Boolean {
        return when (message.action) {
            "testExternalApp" -> true
            "openExternalApp" -> true
            else -> false
        }
    }

    /**
     * Builds the reply to a test request from the controller's native name and the request's
     * sender and message ID. The parameters are the availability's value and the URL.
     */
    private fun sendTestExternalAppResponse(
        availability: ExternalAppAvailability,
        url: String?,
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        val testExternalAppResponseMessage = BridgeMessage(
            "testExternalAppResponse",
            nativeFunctionsController.nativeName,
            message.sender,
            message.messageId,
            mapOf(
                "available" to availability.value,
                "url" to url
            )
        )
        nativeFunctionsController.sendMessage(testExternalAppResponseMessage)
    }

    /**
     * Launches the URL from the message params in an external app and replies with success true or
     * false. The URL is read twice, once for the opening event and once for the checks.
     */
    private fun openExternalApp(message: BridgeMessage, nativeFunctionsController: MainController) {
        this.analyticsLoggerDelegate?.logEvent(
            LogEventMapper.fromEvent(EventType.EXTERNAL_APP_OPEN)
                .addPayload(
                    ExternalAppPayload.create(
                        message.params.getUrl(),
                        null
                    )
                ).addPayload(WebViewMessagePayload.create(message))
        )

        val url = message.params.getUrl()
        // A null, empty or whitespace-only URL stops here, before any context or intent is
        // touched. The reply uses "unknown" as its URL.
        if (url.isNullOrBlank()) {
            // The response carries a placeholder since there is no URL to report
            sendOpenExternalAppResponse(false, "unknown", message, nativeFunctionsController)
            error("openExternalApp: Couldn't find URL")

            // At this point url is null or blank, so the failure event's payload carries that same
            // value.
            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    "externalAppOpenFailed",
                    "openExternalApp: Couldn't find URL"
                )
                    .addPayload(
                        ExternalAppPayload.create(
                            url,
                            null
                        )
                    ).addPayload(WebViewMessagePayload.create(message))
            )

            return
        }

        // The intent is started from this application context rather than from an activity, which
        // is why the flag below is needed.
        val context: Context? = KlarnaMobileSDKCommon.application
        if (context == null) {
            sendOpenExternalAppResponse(false, url, message, nativeFunctionsController)
            val msg = "openExternalApp: Missing application to open URL: $url"
            error(msg)

            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    "externalAppOpenFailed",
                    msg
                )
                    .addPayload(
                        ExternalAppPayload.create(
                            url,
                            null
                        )
                    ).addPayload(WebViewMessagePayload.create(message))
            )

            return
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-activity context. Without it the launch throws and lands in the catch branch
            // below.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Declared outside the try so the failure event can include the availability when
        // startActivity throws after it was computed. It stays null if getUriAvailability itself
        // throws.
        var availability: ExternalAppAvailability? = null

        // ActivityNotFoundException is caught, as when no installed app handles the URL. Any
        // other exception is also caught and answered with success=false.
        try {
            availability = context.getUriAvailability(url)
            context.startActivity(intent)
            // The success reply is sent only after startActivity returns without throwing.
            sendOpenExternalAppResponse(true, url, message, nativeFunctionsController)

            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.fromEvent(EventType.EXTERNAL_APP_OPENED)
                    .addPayload(
                        ExternalAppPayload.create(
                            url,
                            availability
                        )
                    ).addPayload(WebViewMessagePayload.create(message))
            )
            debug("openExternalApp: Opened external app with URL: $url")
        } catch (e: Exception) {
            // The event text depends on the exception type: ActivityNotFoundException means no
            // installed activity resolved the URL, and any other exception gets a general message.
            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    "externalAppOpenFailed",
                    if (e is ActivityNotFoundException) {
                        "ActivityNotFoundException was thrown when trying to resolve $url to open external app."
                    } else {
                        "Exception was thrown when trying to open $url in external app."
                    }
                )
                    .addPayload(
                        ExternalAppPayload.create(
                            url,
                            availability
                        )
                    ).addPayload(WebViewMessagePayload.create(message))
                    .addPayload(ExceptionPayload.fromThrowable(e))
            )
            // A failure reply also logs the extra failedToResolveFullscreenUrl event inside
            // sendOpenExternalAppResponse.
            sendOpenExternalAppResponse(false, url, message, nativeFunctionsController)
            error("openExternalApp: Failed to open external app with URL: $url. Error: ${e.message}")
        }
    }

    /**
     * Builds and sends the open reply, with success as the string "true" or "false" rather than a
     * boolean. On failure it first logs a separate "failedToResolveFullscreenUrl" event tagged
     * with the reply's location info. As a result, each failed open produces two failure events.
     */
    private fun sendOpenExternalAppResponse(
        success: Boolean,
        url: String?,
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        val openExternalAppResponseMessage = BridgeMessage(
            "openExternalAppResponse",
            nativeFunctionsController.nativeName,
            message.sender,
            message.messageId,
            mapOf(
                "success" to if (success) "true" else "false",
                "url" to url
            )
        )

        if (!success) {
            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    "failedToResolveFullscreenUrl",
                    "Failed to resolve $url when overriding fullscreen url loading"
                )
                    .addLocationInfo(openExternalAppResponseMessage)
                    .addExtraPair("url" to url)
            )
        }

        nativeFunctionsController.sendMessage(openExternalAppResponseMessage)
    }

    /**
     * Checks, without launching anything, whether an app can take the URL, and replies with the
     * resulting availability. Every failure path answers UNCERTAIN so the request still gets a
     * reply.
     */
    private fun testExternalApp(message: BridgeMessage, nativeFunctionsController: MainController) {
        this.analyticsLoggerDelegate?.logEvent(
            LogEventMapper.fromEvent(EventType.EXTERNAL_APP_AVAILABILITY_CHECK)
                .addPayload(
                    ExternalAppPayload.create(
                        message.params.getUrl(),
                        null
                    )
                ).addPayload(WebViewMessagePayload.create(message))
        )

        val url = message.params.getUrl()
        // As in openExternalApp, a null or blank URL is answered with "unknown" as the URL and
        // UNCERTAIN as the availability.
        if (url.isNullOrBlank()) {
            // The response carries a placeholder since there is no URL to report
            sendTestExternalAppResponse(
                ExternalAppAvailability.UNCERTAIN,
                "unknown",
                message,
                nativeFunctionsController
            )
            error("testExternalApp: Couldn't find URL")

            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    "externalAppAvailabilityCheckFailed",
                    "testExternalApp: Couldn't find URL"
                )
                    .addPayload(
                        ExternalAppPayload.create(
                            url,
                            null
                        )
                    ).addPayload(WebViewMessagePayload.create(message))
            )

            return
        }

        val context: Context? = KlarnaMobileSDKCommon.application
        if (context == null) {
            sendTestExternalAppResponse(
                ExternalAppAvailability.UNCERTAIN,
                url,
                message,
                nativeFunctionsController
            )
            val msg = "testExternalApp: Missing application to test URL: $url"
            error(msg)

            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    "externalAppAvailabilityCheckFailed",
                    msg
                )
                    .addPayload(
                        ExternalAppPayload.create(
                            url,
                            null
                        )
                    ).addPayload(WebViewMessagePayload.create(message))
            )

            return
        }

        // This catches Throwable, broader than the Exception caught when opening. Any error from
        // the availability lookup or the reply therefore becomes an UNCERTAIN reply.
        try {
            val availability = context.getUriAvailability(url)
            sendTestExternalAppResponse(
                availability,
                url,
                message,
                nativeFunctionsController
            )

            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.fromEvent(EventType.EXTERNAL_APP_AVAILABILITY_CHECKED)
                    .addPayload(
                        ExternalAppPayload.create(
                            url,
                            availability
                        )
                    ).addPayload(WebViewMessagePayload.create(message))
            )
            debug("testExternalApp: Tested URL: $url, result: $availability")
        } catch (t: Throwable) {
            this.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    "externalAppAvailabilityCheckFailed",
                    "Exception was thrown when trying to resolve $url to open external app."
                )
                    .addPayload(
                        ExternalAppPayload.create(
                            url,
                            ExternalAppAvailability.UNCERTAIN
                        )
                    ).addPayload(WebViewMessagePayload.create(message))
                    .addPayload(ExceptionPayload.fromThrowable(t))
            )
            sendTestExternalAppResponse(
                ExternalAppAvailability.UNCERTAIN,
                url,
                message,
                nativeFunctionsController
            )
            val msg = "testExternalApp: Failed to test URL: $url. Error: ${t.message}"
            error(msg)
        }
    }
}
