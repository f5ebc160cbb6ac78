/*
 * Receives action messages for the fullscreen feature, checks their parameters, forwards them to
 * FullscreenHandler and then answers the sender. handleReceivedMessage logs every received message
 * as an analytics event and dispatches it by action name to one private handler. Load, show and
 * hide turn the handler's Result into a response with a success flag and, on failure, the error
 * text. heightChanged sends no response and only logs the resize outcome. A message is marked
 * handled through notifyHandled only after the handler call has run; messages rejected for bad
 * parameters are reported invalid instead.
 */
package app.fullscreen

import action.ActionHost
import action.ActionMessage
import action.ActionMessageListener
import analytics.EventType
import action.ActionMessageListener.ActionMessageListenerDefaults
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import bridge.params.getBackground
import bridge.params.getCanDismiss
import bridge.params.getCanScroll
import bridge.params.getHeight
import bridge.params.getInitialHeight
import bridge.params.getPlacement
import bridge.params.getUrl
import bridge.payload.ActionMessagePayload
import analytics.AnalyticsLoggerDelegate
import fullscreen.FullscreenConfiguration
import fullscreen.request.LoadFullscreenRequest
import fullscreen.request.ResizeFullscreenRequest
import fullscreen.request.ShowFullscreenRequest
import logging.debug
import view.role.ActionSourceRole

/**
 * Handles the incoming messages related to the Fullscreen feature.
 *
 * All the supported incoming actions are listed in
 * [supportedActions].
 *
 * As a general rule a message handler must:
 * - Verify all required parameters
 * - Trigger the business logic through the [FullscreenHandler]
 * instance passed at construction time.
 */
internal class FullscreenMessageHandler(
    internal val fullscreenHandler: FullscreenHandler,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?,
) : ActionMessageListener {

    /**
     * The logger is kept through WeakDelegate and exposed as the nullable property that
     * ActionMessageListener overrides.
     */
    private val analyticsLoggerRef = WeakDelegate(analyticsLoggerDelegate)
    override val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by analyticsLoggerRef

    /**
     * Must match the branches of the when in handleReceivedMessage: canHandleAction accepts
     * exactly these names, and a name listed here without a branch would pass the check but do
     * nothing after the received event is logged.
     */
    private val supportedActions: List<String> = listOf(
        "fullscreenLoadUrl",
        "fullscreenShow",
        "fullscreenHide",
        "heightChanged"
    )

    override fun canHandleAction(action: String): Boolean {
        return supportedActions.contains(action)
    }

    override fun sendAnalyticsEvent(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        ActionMessageListenerDefaults.sendBuilder(this, builder)
    }

    override fun onMessageResponded(actionMessage: ActionMessage) {
        ActionMessageListenerDefaults.notifyResponded(this, actionMessage)
    }

    override fun handleReceivedMessage(message: ActionMessage, actionHost: ActionHost) {
        sendAnalyticsEvent(
            LogEventMapper.fromEvent(EventType.ACTION_MESSAGE_RECEIVED)
                .addPayload(ActionMessagePayload.create(message))
        )

        // There is no else branch, so an action outside the four names is logged above and then
        // ignored.
        when (message.action) {
            "fullscreenLoadUrl" -> handleLoadUrl(message, actionHost)
            "fullscreenShow" -> handleShowFullscreen(message, actionHost)
            "fullscreenHide" -> handleHideFullscreen(message, actionHost)
            "heightChanged" -> handleHeightChanged(message)
        }
    }

    private fun handleShowFullscreen(message: ActionMessage, actionHost: ActionHost) {
        // A missing placement does not stop the show request; it is logged and replaced by an
        // empty string, so the controller still receives a FullscreenConfiguration.
        var placementValue = message.params.getPlacement()
        if (placementValue == null) {
            debug("fullscreenShow: Failed to read placement value from message")
            placementValue = ""
        }

        val initialHeight = message.params.getInitialHeight()

        // Background falls back to "darken" when it is absent; the other optional values are
        // passed on exactly as the param getters return them.
        val background = message.params.getBackground() ?: "darken"

        val canScroll = message.params.getCanScroll()

        val canDismiss = message.params.getCanDismiss()

        val fullscreenProperties =
            FullscreenConfiguration(placementValue, initialHeight, background, canScroll, canDismiss)

        val showResult = fullscreenHandler.showFullscreen(ShowFullscreenRequest(fullscreenProperties))
        // The message is marked handled before the response is sent, whether or not showing
        // succeeded; a failure is carried in the response instead.
        ActionMessageListenerDefaults.notifyHandled(this, message)
        sendShowResponse(showResult, message, actionHost)
    }

    private fun handleHideFullscreen(message: ActionMessage, actionHost: ActionHost) {
        val hideResult = fullscreenHandler.hideFullscreen()
        ActionMessageListenerDefaults.notifyHandled(this, message)
        sendHideResponse(hideResult, message, actionHost)
    }

    private fun handleHeightChanged(message: ActionMessage) {
        // Checks run in order. A missing height or a missing role is reported invalid and stops
        // the handler. A role other than FULLSCREEN is only logged at debug level, so that message
        // is neither invalid nor handled. For example, a heightChanged message from a source with
        // any other role never resizes anything.
        val height = message.params.getHeight()
        if (height == null) {
            val errorMsg = "heightChanged: Incorrect or missing height param in message."
            ActionMessageListenerDefaults.reportInvalid(this, errorMsg, message)
            return
        }

        val role = message.source.role
        if (role == null) {
            val errorMsg = "heightChanged: Role is required to resize fullscreen but it was missing."
            ActionMessageListenerDefaults.reportInvalid(this, errorMsg, message)
            return
        }
        if (role != ActionSourceRole.FULLSCREEN) {
            debug("heightChanged: Message role is not separate fullscreen.")
            return
        }

        // Here role is always ActionSourceRole.FULLSCREEN. No response is sent, because this
        // handler receives no ActionHost.
        val resizeResult = fullscreenHandler.resizeFullscreen(ResizeFullscreenRequest(height, role))
        ActionMessageListenerDefaults.notifyHandled(this, message)
        reportResizeResult(resizeResult)
    }

    private fun handleLoadUrl(message: ActionMessage, actionHost: ActionHost) {
        val url = message.params.getUrl()

        // isNullOrBlank rejects null, "" and whitespace-only values such as "  ". The sender still
        // gets a fullscreenLoadUrlResponse with success "false" and the error text, but the
        // message is not marked handled.
        if (url.isNullOrBlank()) {
            val errorMsg = "fullscreenLoadUrl: The url parameter is null or blank."
            ActionMessageListenerDefaults.reportInvalid(this, errorMsg, message)

            val actionParams = mapOf(
                "success" to "false",
                "message" to errorMsg
            )
            ActionMessageListenerDefaults.respond(this, message, "fullscreenLoadUrlResponse", actionParams, actionHost)
            return
        }

        val loadResult = fullscreenHandler.loadFullscreen(LoadFullscreenRequest(url))
        ActionMessageListenerDefaults.notifyHandled(this, message)
        sendLoadUrlResponse(loadResult, message, actionHost)
    }

    private fun sendLoadUrlResponse(
        loadResult: Result<Unit>,
        message: ActionMessage,
        actionHost: ActionHost
    ) {
        // Assigned on both branches before use. The success flags are the strings "true" and
        // "false", and the error text comes from Throwable.message, which can be null; hence the
        // nullable map value type.
        lateinit var actionParams: Map<String, String?>

        val loadError = loadResult.exceptionOrNull()
        if (loadError == null) {
            actionParams = mapOf("success" to "true")
        } else {
            actionParams =
                mapOf(
                    "success" to "false",
                    "message" to loadError.message
                )
        }
        ActionMessageListenerDefaults.respond(this, message, "fullscreenLoadUrlResponse", actionParams, actionHost)
    }

    /**
     * Same shape as sendLoadUrlResponse, answering with the fullscreenShowResponse action.
     */
    private fun sendShowResponse(showResult: Result<Unit>, message: ActionMessage, actionHost: ActionHost) {
        lateinit var actionParams: Map<String, String?>

        val showError = showResult.exceptionOrNull()
        if (showError == null) {
            actionParams = mapOf("success" to "true")
        } else {
            actionParams = mapOf(
                "success" to "false",
                "message" to showError.message
            )
        }
        ActionMessageListenerDefaults.respond(this, message, "fullscreenShowResponse", actionParams, actionHost)
    }

    /**
     * Same shape again, answering with fullscreenHideResponse.
     */
    private fun sendHideResponse(hideResult: Result<Unit>, message: ActionMessage, actionHost: ActionHost) {
        lateinit var actionParams: Map<String, String?>

        val hideError = hideResult.exceptionOrNull()
        if (hideError == null) {
            actionParams = mapOf("success" to "true")
        } else {
            actionParams =
                mapOf(
                    "success" to "false",
                    "message" to hideError.message
                )
        }
        ActionMessageListenerDefaults.respond(this, message, "fullscreenHideResponse", actionParams, actionHost)
    }

    /**
     * Resize outcomes go only to the debug log, including the error message on failure; nothing is
     * reported back to the sender.
     */
    private fun reportResizeResult(resizeResult: Result<Unit>) {
        val resizeError = resizeResult.exceptionOrNull()
        if (resizeError == null) {
            debug("heightChanged: Resized separate fullscreen successfully.")
        }
        if (resizeError != null) {
            val resizeErrorMessage = "heightChanged: Failed to resize separate fullscreen. Error: ${resizeError.message}"
            debug(resizeErrorMessage)
        }
    }
}
