/*
 * Listens for messages asking to show the sandboxed internal browser, checks the url parameter,
 * passes it to the action handler and replies to the sender with a success flag. Every received
 * message is logged before dispatch, and sendResponse turns the handler's Result into response
 * params. Analytics and notifications go through the listener defaults.
 */
package telvivel

import action.ActionHost
import action.ActionMessage
import action.ActionMessageListener
import analytics.AnalyticsLoggerDelegate
import analyticsevents.LogEventMapper
import analytics.EventType
import app.utils.WeakDelegate
import app.utils.failure
import bridge.params.getUrl
import bridge.params.getHideOnUrls
import bridge.params.isEphemeralSession
import action.ActionMessageListener.ActionMessageListenerDefaults
import analytics.event.AnalyticsEvent
import bridge.payload.ActionMessagePayload
import logging.error
import requests.SandboxBrowserRequest

internal class TelviVelActionMessenger(
    private val actionHandler: TelviVelActionHandler,
    analyticsLogger: AnalyticsLoggerDelegate?
) : ActionMessageListener {
    override var analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLogger)

    override fun sendAnalyticsEvent(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        ActionMessageListenerDefaults.sendBuilder(this, builder)
    }

    override fun onMessageResponded(actionMessage: ActionMessage) {
        ActionMessageListenerDefaults.notifyResponded(this, actionMessage)
    }

    /**
     * Only this one action string is accepted, and handleReceivedMessage matches the same literal,
     * so the two must change together.
     */
    override fun canHandleAction(action: String): Boolean {
        return action == "showSandboxedInternalBrowser"
    }

    override fun handleReceivedMessage(message: ActionMessage, sender: ActionHost) {
        sendAnalyticsEvent(LogEventMapper.fromEvent(EventType.ACTION_MESSAGE_RECEIVED)
            .addPayload(ActionMessagePayload.create(message)))

        // Any other action only logs an error, and the sender gets no response.
        when {
            message.action == "showSandboxedInternalBrowser" -> handleShowBrowser(message, sender)
            else -> error(
                "TelviVelActionMessenger.handleMessage(): Failed to handle unexpected message action: ${message.action}"
            )
        }
    }

    private fun handleShowBrowser(
        message: ActionMessage,
        sender: ActionHost
    ) {
        val url = message.params.getUrl()
        // A null or blank url is rejected before the handler runs. The message is reported
        // invalid, and the sender still gets a failure response.
        if (url.isNullOrBlank()) {
            ActionMessageListenerDefaults.reportInvalid(this, "The url parameter is null or blank.", message)
            sendResponse(failure("The url parameter is null or blank."), message, sender)
            return
        }
        val result = actionHandler.handleShowRequest(SandboxBrowserRequest(url))
        // Handled is notified after the handler returns, whether its result succeeded or failed.
        ActionMessageListenerDefaults.notifyHandled(this, message)
        sendResponse(result, message, sender)
    }

    private fun sendResponse(result: Result<Unit>, message: ActionMessage, sender: ActionHost) {
        // A failed Result gives success "false" plus the exception's message, which may be null. A
        // successful one gives only success "true".
        val params = result.exceptionOrNull()?.let {
            mapOf("success" to "false", "message" to it.message)
        } ?: mapOf("success" to "true")
        ActionMessageListenerDefaults.respond(this, message, "showSandboxedInternalBrowserResponse", params, sender)
    }
}
