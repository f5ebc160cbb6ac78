/*
 * Routes two action messages, which show and hide the internal browser, from an action host to
 * InternalBrowserHandler and replies to the sender. handleReceivedMessage logs a received-message
 * analytics event, then dispatches on the action name; canHandleAction accepts the same two names.
 * A show request validates the url, passes a close callback to the handler and sends a
 * showInternalBrowserResponse in both branches. When the browser later closes, the callback picks
 * the reply by CloseType. A hide request is forwarded and marked handled, but no response is sent
 * from here.
 */
package internalbrowser

import action.ActionHost
import action.ActionMessage
import action.ActionMessageListener
import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import app.utils.failure
import bridge.params.getUrl
import bridge.params.getHideOnUrls
import bridge.params.isEphemeralSession
import action.ActionMessageListener.ActionMessageListenerDefaults
import analytics.event.AnalyticsEvent
import bridge.payload.ActionMessagePayload
import browser.messages.CloseInternalBrowserResponse
import browser.messages.CloseType
import browser.messages.HideInternalBrowserRequest
import browser.messages.ShowInternalBrowserRequest
import logging.error

/**
 * This class handles the action messages that show and hide the internal browser
 *
 * @param actionHandler An [InternalBrowserHandler]
 */
internal class InternalBrowserActionMessenger(
    private val actionHandler: InternalBrowserHandler,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?
) : ActionMessageListener {

    /**
     * This property provides the [AnalyticsLoggerDelegate] instance linked to the calling class
     *
     * @return AnalyticsLoggerDelegate?, the instance, or null if the parent has been garbage collected
     */
    override val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLoggerDelegate)

    /**
     * The names here must match the branches in handleReceivedMessage, or accepted actions fall
     * into its error branch.
     */
    private val actions = listOf("showInternalBrowser", "hideInternalBrowser")

    override fun sendAnalyticsEvent(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        ActionMessageListenerDefaults.sendBuilder(this, builder)
    }

    override fun onMessageResponded(actionMessage: ActionMessage) {
        ActionMessageListenerDefaults.notifyResponded(this, actionMessage)
    }

    override fun canHandleAction(action: String): Boolean {
        return action in actions
    }

    override fun handleReceivedMessage(message: ActionMessage, sender: ActionHost) {
        sendAnalyticsEvent(
            LogEventMapper.fromEvent(EventType.ACTION_MESSAGE_RECEIVED)
                .addPayload(ActionMessagePayload.create(message))
        )

        // Any other action only logs an error; the message is neither marked handled nor answered.
        when (message.action) {
            "showInternalBrowser" -> handleShowInternalBrowser(message, sender)
            "hideInternalBrowser" -> handleHideInternalBrowser(message)
            else -> error("InternalBrowserActionMessenger.handleMessage(): Failed to handle unexpected message action: ${message.action}")
        }
    }

    fun handleHideInternalBrowser(message: ActionMessage) {
        // The handler's Result is discarded, so a missing controller is reported by the handler
        // and not to the sender.
        actionHandler.handleHideInternalBrowser(HideInternalBrowserRequest(message.sender))
        ActionMessageListenerDefaults.notifyHandled(this, message)
    }

    fun handleShowInternalBrowser(message: ActionMessage, sender: ActionHost) {
        val url = message.params.getUrl()
        // For example, a url of "  " is reported as invalid, and the failure then produces a
        // response with success "false" and the failure's message.
        val requestResult: Result<Unit> = if (url.isNullOrBlank()) {
            ActionMessageListenerDefaults.reportInvalid(this, "The url parameter is null or blank.", message)
            failure("The url parameter is null or blank.")
        } else {
            // The callback keeps message and sender so it can reply whenever the browser closes.
            // The also block marks the message handled whatever Result the handler returns.
            actionHandler.handleShowInternalBrowser(
                ShowInternalBrowserRequest(
                    url = url,
                    hideOnUrls = message.params.getHideOnUrls(),
                    source = message.sender
                )
            ) { result, cause ->
                when (cause) {
                    // A close started by the source gets a hideInternalBrowserResponse answering
                    // the original show message.
                    CloseType.SOURCE -> sendHideInternalBrowserResponse(result, message, sender)
                    // A close caused by reaching one of the hideOnUrls gets a separate
                    // hideOnUrlInternalBrowser reply.
                    CloseType.HIDE_ON_URL -> sendHideOnUrlInternalBrowserResponse(result, message, sender)
                }
            }.also {
                ActionMessageListenerDefaults.notifyHandled(this, message)
            }
        }
        sendShowInternalBrowserResponse(requestResult, message, sender)
    }

    fun sendShowInternalBrowserResponse(result: Result<Unit>, message: ActionMessage, sender: ActionHost) =
        ActionMessageListenerDefaults.respond(
            this,
            message,
            "showInternalBrowserResponse",
            result.exceptionOrNull()?.let {
                // The value for "message" is null when the exception carries no message.
                mapOf("success" to "false", "message" to it.message)
            } ?: mapOf("success" to "true"),
            sender
        )

    fun sendHideInternalBrowserResponse(
        result: Result<CloseInternalBrowserResponse>,
        message: ActionMessage,
        sender: ActionHost
    ) =
        ActionMessageListenerDefaults.respond(
            this,
            message,
            "hideInternalBrowserResponse",
            result.exceptionOrNull()?.let {
                // getOrThrow cannot throw here, because this branch runs only when exceptionOrNull
                // returned null.
                mapOf("success" to "false", "message" to it.message)
            } ?: mapOf("success" to "true", "source" to result.getOrThrow().cause),
            sender
        )

    fun sendHideOnUrlInternalBrowserResponse(
        result: Result<CloseInternalBrowserResponse>,
        message: ActionMessage,
        sender: ActionHost
    ) {
        // A failed result sends nothing, so the sender receives no reply for that close.
        result.onSuccess {
            ActionMessageListenerDefaults.respond(
                this,
                message, "hideOnUrlInternalBrowser",
                mapOf("cause" to it.cause),
                sender
            )
        }
    }
}
