/*
 * Handles "focusScroll" by reading a rectangle and an animation flag from the message params and
 * asking the controller's bridge to scroll to it. Nothing is sent back over the bridge.
 */
package app.bridge.handlers

import app.core.MainController
import app.core.NativeFunctionHandler
import bridge.message.BridgeMessage
import logging.error

internal class FocusScrollHandler : NativeFunctionHandler {
    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        // Each coordinate becomes null if it is missing or not a whole number, for example "12.5"
        // or "abc".
        val top = message.params["top"]?.toIntOrNull()
        val left = message.params["left"]?.toIntOrNull()
        val width = message.params["width"]?.toIntOrNull()
        val height = message.params["height"]?.toIntOrNull()
        // Only the exact string "true" enables animation; "TRUE", "1" or a missing value all mean
        // false.
        val animated = message.params["animated"]?.let { it == "true" } ?: false

        // A single null aborts the scroll: top="10", left="0", width="100", height="x" gives an
        // error and no scroll. This check is what makes the non-null assertions below hold.
        if (listOf(top, left, width, height).any { it == null }) {
            error("Invalid params. \"top\", \"left\", \"width\" and \"height\" are required.")
            return
        }
        scrollToRect(nativeFunctionsController, top!!, left!!, width!!, height!!, animated)
    }

    override fun canHandle(message: BridgeMessage): Boolean {
        return when (message.action) {
            "focusScroll" -> true
            else -> false
        }
    }

    fun scrollToRect(
        nativeFunctionsController: MainController,
        top: Int,
        left: Int,
        width: Int,
        height: Int,
        animated: Boolean
    ) {
        nativeFunctionsController.bridge.scrollTo(
            top,
            left,
            width,
            height,
            animated
        )
    }
}
