/*
 * Handles bridge messages that move, replace or restore the web view or replace the overlay, plus
 * optional height changes. handleMessage treats heightChanged on its own, then runs three guards
 * in order: message queue present, sender is the creating component, and message valid for the
 * current state. It answers false and stops at the first failed guard. A passing message is
 * dispatched by the accessor's current FullscreenState to an open hook; the base hooks forward the
 * message, and the Gone and ReplacedOverlay hooks also set or clear currentAction. The base hooks
 * themselves send no response.
 */
package app.bridge.handlers

import app.core.MainController
import app.core.NativeFunctionHandler
import bridge.params.getHeight
import fullscreen.FullscreenState
import logging.error
import bridge.message.BridgeMessage

internal abstract class MovingFullscreenDelegate(
    protected val allowHeightChange: Boolean
) : NativeFunctionHandler {

    /**
     * heightChanged is accepted only when allowHeightChange is true, matching the first branch of
     * handleMessage; any type not listed is refused.
     */
    override fun canHandle(message: BridgeMessage): Boolean {
        return when (message.type) {
            "fullscreenMoveWebView",
            "fullscreenReplaceWebView",
            "fullscreenRestoreWebView",
            "fullscreenReplaceOverlay" -> true
            "heightChanged" -> allowHeightChange
            else -> false
        }
    }

    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        // If handleMessage still receives heightChanged while allowHeightChange is false, this
        // branch is skipped and the message goes through the guards below, where sendResponse
        // finds no response type and sends nothing.
        if (allowHeightChange && message.type == "heightChanged") {
            // A height such as 320 is passed on as 320.0f; a missing height is only reported, and
            // no response is sent either way.
            message.params.getHeight()?.let { height ->
                setHeight(nativeFunctionsController, height.toFloat())
            } ?: run {
                error("MovingFullscreenDelegate: Failed to change height. Error: Missing height value")
            }
            return
        }

        // Each failed guard answers success=false before returning, so any of the four fullscreen
        // actions gets a false reply when it is rejected.
        if (hasMessageQueue(nativeFunctionsController).not()) {
            error("MovingFullscreenDelegate: Missing message queue controller for fullscreen.")
            sendResponse(false, message, nativeFunctionsController)
            return
        }

        if (isSameComponent(nativeFunctionsController, message).not()) {
            error("MovingFullscreenDelegate: Moving fullscreen message was sent from a different component than the creator.")
            sendResponse(false, message, nativeFunctionsController)
            return
        }

        if (isValidMovingMessage(nativeFunctionsController, message).not()) {
            error("MovingFullscreenDelegate: Invalid moving fullscreen message with " +
                    "action ${message.type} was sent when fullscreen is in state ${getFullscreenState(nativeFunctionsController)}.")
            sendResponse(false, message, nativeFunctionsController)
            return
        }

        // The state is read again for dispatch; states not listed fall into the empty branch,
        // where nothing is forwarded and no response is sent.
        when (getFullscreenState(nativeFunctionsController)) {
            FullscreenState.Gone -> {
                onGone(message, nativeFunctionsController)
            }
            FullscreenState.ReplacedWebView -> {
                onReplacedWebView(message, nativeFunctionsController)
            }
            FullscreenState.PresentingFullscreen -> {
                onPresentingFullscreen(message, nativeFunctionsController)
            }
            FullscreenState.ReplacedOverlay -> {
                onReplacedOverlay(message, nativeFunctionsController)
            }
            else -> {}
        }
    }

    protected fun setHeight(
        nativeFunctionsController: MainController,
        height: Float
    ) {
        nativeFunctionsController.componentsAccessor.setHeight(height)
    }

    protected fun isValidMovingMessage(nativeFunctionsController: MainController, message: BridgeMessage): Boolean {
        return nativeFunctionsController.componentsAccessor.isValidMovingMessage(message)
    }

    protected fun getFullscreenState(nativeFunctionsController: MainController): FullscreenState {
        return nativeFunctionsController.componentsAccessor.fullscreenState
    }

    protected fun isSameComponent(nativeFunctionsController: MainController, message: BridgeMessage): Boolean {
        return nativeFunctionsController.componentsAccessor.isSameComponent(message.sender)
    }

    protected fun hasMessageQueue(nativeFunctionsController: MainController): Boolean {
        // Only checks that the referenced queue is still present; the queue itself is not used
        // here.
        return nativeFunctionsController.messageQueueRef.get() != null
    }

    protected fun forwardMessage(nativeFunctionsController: MainController, message: BridgeMessage?) {
        nativeFunctionsController.componentsAccessor.forwardMessage(message)
    }

    protected open fun onGone(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        // The sender is stored before forwarding, so currentAction is already set when the
        // accessor handles the message.
        setCurrentAction(nativeFunctionsController, message.sender)
        forwardMessage(nativeFunctionsController, message)
    }

    protected open fun onReplacedOverlay(message: BridgeMessage, nativeFunctionsController: MainController) {
        // Unlike onGone, this clears currentAction instead of recording the sender, again before
        // forwarding.
        setCurrentAction(nativeFunctionsController, null)
        forwardMessage(nativeFunctionsController, message)
    }

    protected open fun onPresentingFullscreen(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        forwardMessage(nativeFunctionsController, message)
    }

    protected open fun onReplacedWebView(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        forwardMessage(nativeFunctionsController, message)
    }

    protected fun setCurrentAction(nativeFunctionsController: MainController, action: String?) {
        nativeFunctionsController.componentsAccessor.currentAction = action
    }

    // Answers a fullscreen request with its matching response action; other actions get no response.
    protected open fun sendResponse(success: Boolean, message: BridgeMessage, nativeFunctionsController: MainController) {
        // Example: fullscreenRestoreWebView maps to fullscreenRestoreWebViewResponse, while
        // heightChanged maps to null.
        val responseType = when (message.type) {
            "fullscreenMoveWebView" -> "fullscreenMoveWebViewResponse"
            "fullscreenReplaceWebView" -> "fullscreenReplaceWebViewResponse"
            "fullscreenRestoreWebView" -> "fullscreenRestoreWebViewResponse"
            "fullscreenReplaceOverlay" -> "fullscreenReplaceOverlayResponse"
            else -> null
        }
        responseType?.let {
            // The reply carries the controller's nativeName and the request's sender and receiver,
            // with success sent as the string "true" or "false".
            nativeFunctionsController.sendMessage(
                BridgeMessage(
                    responseType,
                    nativeFunctionsController.nativeName,
                    message.sender,
                    message.receiver,
                    mapOf("success" to success.toString())
                )
            )
        }
    }
}
