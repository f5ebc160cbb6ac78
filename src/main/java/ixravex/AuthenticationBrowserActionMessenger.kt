/*
 * Bridges the "showAuthenticationBrowser" action message to AuthenticationBrowserRequestHandler
 * and answers with a "showAuthenticationBrowserResponse" message. Each received message is first
 * logged as an analytics event. A request with a usable URL is passed on with its ephemeral flag,
 * and whatever response the handler's callback delivers is flattened into a string map of success,
 * reason, an optional message and prefixed redirect query parameters. A blank or missing URL is
 * answered straight away with a FAILED response, without reaching the handler.
 */
package ixravex

import action.ActionHost
import action.ActionMessage
import action.ActionMessageListener
import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import android.net.Uri
import app.platform.getParameter
import app.utils.WeakDelegate
import authmodel.AuthenticationBrowserRequest
import authmodel.AuthenticationBrowserResponse
import bridge.params.getUrl
import bridge.params.getHideOnUrls
import bridge.params.isEphemeralSession
import action.ActionMessageListener.ActionMessageListenerDefaults
import analytics.event.AnalyticsEvent
import bridge.payload.ActionMessagePayload
import logging.debug

internal class AuthenticationBrowserActionMessenger(
    private val actionHandler: AuthenticationBrowserRequestHandler,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?,
) : ActionMessageListener {

    override val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLoggerDelegate)

    override fun sendAnalyticsEvent(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        ActionMessageListenerDefaults.sendBuilder(this, builder)
    }

    override fun onMessageResponded(actionMessage: ActionMessage) {
        ActionMessageListenerDefaults.notifyResponded(this, actionMessage)
    }

    override fun canHandleAction(action: String): Boolean {
        return action == "showAuthenticationBrowser"
    }

    /**
     * Logging happens before dispatch, so unexpected actions are recorded too; those only produce
     * a debug line and no response.
     */
    override fun handleReceivedMessage(message: ActionMessage, sender: ActionHost) {
        LogEventMapper.fromEvent(EventType.ACTION_MESSAGE_RECEIVED)
            .addPayload(ActionMessagePayload.create(message))
            .also { sendAnalyticsEvent(it) }

        when (message.action) {
            "showAuthenticationBrowser" -> handleShowRequest(message, sender)
            else -> debug("AuthenticationBrowserActionMessenger.handleMessage(): Failed to handle unexpected message action: ${message.action}")
        }
    }

    private fun handleShowRequest(message: ActionMessage, sender: ActionHost) {
        // takeIf turns an empty or whitespace-only URL into null, so "" and "   " take the same
        // rejection path as a missing parameter.
        val url = message.params.getUrl()?.takeIf { it.isNotBlank() }
        if (url == null) {
            // Besides reporting the message as invalid, a FAILED response is sent so the sender
            // still gets an answer, and the return below keeps the handler from being called.
            ActionMessageListenerDefaults.reportInvalid(this, "The url parameter is null or blank.", message)
            sendResponse(
                message = message,
                response = AuthenticationBrowserResponse.Failure(
                    status = AuthenticationBrowserStatus.FAILED,
                    message = "The url parameter is null or blank."
                ),
                sender = sender
            )
            return
        }
        val ephemeral = message.params.isEphemeralSession()

        // The controller calls this callback either later, when the custom tab returns, or at once
        // for failures found before opening. In both cases the message is marked handled before
        // the response goes out.
        actionHandler.showBrowser(AuthenticationBrowserRequest(url, ephemeral)) { response ->
            ActionMessageListenerDefaults.notifyHandled(this, message)
            sendResponse(message, response, sender)
        }
    }

    private fun sendResponse(message: ActionMessage, response: AuthenticationBrowserResponse, sender: ActionHost) {
        val responseParams = buildResponseParams(response)

        ActionMessageListenerDefaults.respond(
            actionMessageListener = this,
            message = message,
            responseAction = "showAuthenticationBrowserResponse",
            params = responseParams,
            sender = sender
        )
    }

    /**
     * The when covers only Success and Failure and is used as an expression, so a new response
     * type would have to be mapped here before this compiles.
     */
    private fun buildResponseParams(response: AuthenticationBrowserResponse): Map<String, String> {
        return when (response) {
            is AuthenticationBrowserResponse.Success -> buildRedirectParams(response.uri)
            is AuthenticationBrowserResponse.Failure -> buildFailureParams(response)
        }
    }

    private fun buildRedirectParams(uri: Uri): Map<String, String> {
        val baseParams = mapOf(
            "success" to "true",
            "reason" to AuthenticationBrowserStatus.REDIRECTED.value
        )

        // Each non-blank query value becomes a "param."-prefixed entry, and missing or blank
        // values are dropped; for example ?code=abc&state= yields only param.code=abc, joined to
        // success=true and the REDIRECTED reason. The prefix keeps query keys from overwriting
        // success or reason when the maps are added together below.
        val queryParams = uri.queryParameterNames.mapNotNull { key ->
            val value = uri.getParameter(key)
                ?.takeUnless { it.isBlank() }
            value?.let { "param.$key" to it }
        }.toMap()

        return baseParams + queryParams
    }

    private fun buildFailureParams(response: AuthenticationBrowserResponse.Failure): Map<String, String> {
        // A null message leaves the "message" key out entirely rather than sending an empty
        // string, so the receiver sees only success and reason, as with the USER_CANCELED failure
        // built without a message.
        return buildMap {
            put("success", "false")
            put("reason", response.status.value)
            response.message?.let { put("message", it) }
        }
    }
}
