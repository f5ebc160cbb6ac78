/*
 * Defines the contract for objects that receive action messages from an ActionHost and answer
 * them, plus shared default helpers that implementers delegate to. The defaults emit analytics
 * through sendAnalyticsEvent, so an implementer's override decides where the events go. A reply is
 * built by respond, handed back to the sender host, and then onMessageResponded is called so the
 * listener can record that the message was answered.
 */
package action

import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import bridge.payload.ActionMessagePayload
import logging.error

/**
 * Base interface for action message listeners
 */
internal interface ActionMessageListener {
    fun handleReceivedMessage(
        message: ActionMessage,
        sender: ActionHost,
    )

    fun onMessageResponded(actionMessage: ActionMessage)

    val analyticsLoggerDelegate: AnalyticsLoggerDelegate?

    fun sendAnalyticsEvent(builder: AnalyticsEvent.AnalyticsEventBuilder)

    fun canHandleAction(action: String): Boolean

    /**
     * Default implementations for [ActionMessageListener].
     */
    object ActionMessageListenerDefaults {
        fun sendBuilder(
            actionMessageListener: ActionMessageListener,
            builder: AnalyticsEvent.AnalyticsEventBuilder,
        ) {
            // With a null logger the event is dropped silently.
            actionMessageListener.analyticsLoggerDelegate?.logEvent(builder)
        }

        fun notifyHandled(
            actionMessageListener: ActionMessageListener,
            actionMessage: ActionMessage,
        ) {
            actionMessageListener.sendAnalyticsEvent(
                LogEventMapper.fromEvent(EventType.ACTION_MESSAGE_HANDLED)
                    .addPayload(ActionMessagePayload.create(actionMessage))
            )
        }

        fun reportInvalid(
            actionMessageListener: ActionMessageListener,
            error: String,
            actionMessage: ActionMessage,
        ) {
            // The error text is written to the local log and also attached to the analytics event
            // together with the message payload.
            actionMessageListener.error(error)
            actionMessageListener.sendAnalyticsEvent(
                LogEventMapper.eventWithMessage("actionMessageInvalid", error)
                    .addPayload(ActionMessagePayload.create(actionMessage))
            )
        }

        fun notifyResponded(
            actionMessageListener: ActionMessageListener,
            actionMessage: ActionMessage,
        ) {
            actionMessageListener.sendAnalyticsEvent(
                LogEventMapper.fromEvent(EventType.ACTION_MESSAGE_RESPONDED)
                    .addPayload(ActionMessagePayload.create(actionMessage))
            )
        }

        fun respond(
            actionMessageListener: ActionMessageListener,
            message: ActionMessage,
            responseAction: String,
            params: Map<String, Any?>,
            sender: ActionHost,
        ) {
            // The reply keeps the original messageId and source, is addressed to the original
            // sender, and uses "Native" as its sender; e.g. a getData from "page" with id "7"
            // returns as getDataResponse, id "7", receiver "page".
            sender.handleIncoming(
                ActionMessage(
                    action = responseAction,
                    messageId = message.messageId,
                    sender = "Native",
                    receiver = message.sender,
                    params = params,
                    source = message.source,
                )
            )
            // Runs only after handleIncoming returns, so the responded event always follows
            // delivery of the reply.
            actionMessageListener.onMessageResponded(message)
        }
    }
}
