/*
 * Serves putData and getData action messages by forwarding them to a NativeDataActionHandler and
 * answering the sender with a putDataResponse or getDataResponse. Each message is first logged as
 * received, then its key is read from the params. When a key is present, the storage call runs in
 * a coroutine on the held scope, and its Result is turned into response params. When the key is
 * missing, an error reply goes out at once. Analytics and replies pass through
 * ActionMessageListenerDefaults, which calls back into sendAnalyticsEvent and onMessageResponded
 * on this instance.
 */
package persistence

import action.ActionHost
import action.ActionMessage
import action.ActionMessageListener
import action.ActionMessageListener.ActionMessageListenerDefaults
import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import bridge.params.getKey
import bridge.params.getValue
import bridge.payload.ActionMessagePayload
import browser.messages.CoroutineDispatchers
import datamodel.GetDataRequest
import datamodel.GetDataResult
import datamodel.PutDataRequest
import datamodel.PutDataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class NativeActionMessageHandler(
    private val actionHandler: NativeDataActionHandler,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate? = null,
    coroutineScope: CoroutineScope? = null,
) : ActionMessageListener {
    override val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLoggerDelegate)

    private val supportedActions =
        listOf(
            "putData",
            "getData"
        )

    /**
     * When no scope is injected, a default-dispatcher scope with a SupervisorJob is created, so
     * one failed launched request does not cancel other requests on the same scope.
     */
    private val coroutineScope: CoroutineScope =
        coroutineScope ?: CoroutineScope(CoroutineDispatchers.default() + SupervisorJob())

    override fun sendAnalyticsEvent(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        ActionMessageListenerDefaults.sendBuilder(this, builder)
    }

    override fun canHandleAction(action: String): Boolean {
        return supportedActions.any { it == action }
    }

    override fun handleReceivedMessage(
        message: ActionMessage,
        sender: ActionHost,
    ) {
        sendAnalyticsEvent(
            LogEventMapper.fromEvent(EventType.ACTION_MESSAGE_RECEIVED)
                .addPayload(ActionMessagePayload.create(message))
        )

        // There is no else branch, so any other action is logged as received but gets neither
        // handling nor a reply.
        when (message.action) {
            "putData" -> handlePutData(message, sender)
            "getData" -> handleGetData(message, sender)
        }
    }

    override fun onMessageResponded(actionMessage: ActionMessage) {
        ActionMessageListenerDefaults.notifyResponded(this, actionMessage)
    }

    private fun handleGetData(
        actionMessage: ActionMessage,
        sender: ActionHost,
    ) {
        val key = actionMessage.params.getKey()

        key?.let {
            // The fetch and the reply happen asynchronously, so handleReceivedMessage returns
            // before the response is sent.
            coroutineScope.launch {
                actionHandler.fetchData(GetDataRequest(it)).also {
                    // The handled event is sent for both success and failure Results, and before
                    // the reply.
                    ActionMessageListenerDefaults.notifyHandled(this@NativeActionMessageHandler, actionMessage)

                    onGetDataResult(key, it, actionMessage, sender)
                }
            }
        } ?: run {
            // Reached when getKey yields null; the error reply is sent synchronously on the
            // calling thread.
            val defaultError = "Missing key field in message."
            handleIncomingMessageDefaultError(defaultError, actionMessage, "getDataResponse", sender)
        }
    }

    private fun onGetDataResult(
        key: String,
        result: Result<GetDataResult>,
        actionMessage: ActionMessage,
        sender: ActionHost,
    ) {
        // A failure becomes a single "message" entry holding the exception text, which may be
        // null. Only on success is getOrThrow reached, giving "key" and "value" entries; e.g. key
        // "theme" holding "dark" yields {key=theme, value=dark}.
        val responseParams =
            result.exceptionOrNull()?.let { exception ->
                mapOf<String, Any?>(
                    "message" to exception.message
                )
            } ?: mapOf(
                "key" to key,
                "value" to result.getOrThrow().value
            )

        ActionMessageListenerDefaults.respond(
            this,
            actionMessage,
            "getDataResponse",
            responseParams,
            sender
        )
    }

    private fun handlePutData(
        actionMessage: ActionMessage,
        sender: ActionHost,
    ) {
        val key = actionMessage.params.getKey()
        // Only the key is checked; the value is passed into the request exactly as getValue
        // returned it.
        val value = actionMessage.params.getValue()

        key?.let {
            coroutineScope.launch {
                actionHandler.storeData(PutDataRequest(it, value)).also {
                    ActionMessageListenerDefaults.notifyHandled(this@NativeActionMessageHandler, actionMessage)

                    onPutDataResult(key, it, actionMessage, sender)
                }
            }
        } ?: run {
            val defaultError = "Missing key field in message."
            handleIncomingMessageDefaultError(defaultError, actionMessage, "putDataResponse", sender)
        }
    }

    private fun onPutDataResult(
        key: String,
        result: Result<PutDataResult>,
        actionMessage: ActionMessage,
        sender: ActionHost,
    ) {
        // Uses the same mapping as onGetDataResult: a failure gives only a "message" entry, while
        // a success echoes the key along with the value from PutDataResult.
        val responseParams =
            result.exceptionOrNull()?.let {
                mapOf<String, Any?>("message" to it.message)
            }
                ?: mapOf(
                    "key" to key,
                    "value" to result.getOrThrow().value
                )

        ActionMessageListenerDefaults.respond(
            this,
            actionMessage,
            "putDataResponse",
            responseParams,
            sender
        )
    }

    /**
     * Handles a missing key by first reporting the message as invalid (a local error log plus an
     * actionMessageInvalid event). It then replies with the error text under "message", and that
     * reply also fires the responded event.
     */
    private fun handleIncomingMessageDefaultError(
        defaultError: String,
        message: ActionMessage,
        responseAction: String,
        sender: ActionHost,
    ) {
        ActionMessageListenerDefaults.reportInvalid(this, defaultError, message)

        ActionMessageListenerDefaults.respond(
            this,
            message,
            responseAction,
            mapOf<String, Any?>("message" to defaultError),
            sender
        )
    }
}
