package app.core

import bridge.message.BridgeMessage

/**
 * Handles the page messages whose action it knows; [MainController] hands each message it
 * receives to every handler that can handle it.
 */
internal interface NativeFunctionHandler {
    fun canHandle(message: BridgeMessage): Boolean

    fun handleMessage(message: BridgeMessage, nativeFunctionsController: MainController)
}
