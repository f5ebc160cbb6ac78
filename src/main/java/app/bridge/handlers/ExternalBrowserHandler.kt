/*
 * Handles "openExternalBrowser" by passing the URL from the message params to the controller's
 * session storage. It replies with the result of that call as the success flag, reusing the
 * request's sender and message ID.
 */
package app.bridge.handlers

import app.core.MainController
import app.core.NativeFunctionHandler
import bridge.message.BridgeMessage
import bridge.params.getUrl
import logging.error

internal class ExternalBrowserHandler : NativeFunctionHandler {

    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        // handleMessage checks the action itself, so a message with any other action gets an error
        // report and no reply.
        if (canHandle(message)) {
            val url = message.params.getUrl()
            // A missing URL is not rejected here; null is passed on, and the session storage's
            // result decides success.
            val canOpenUrl: Boolean = this.canOpenUrl(
                nativeFunctionsController,
                url
            )
            this.sendOpenExternalBrowserResponse(
                canOpenUrl,
                url,
                message,
                nativeFunctionsController
            )
        } else {
            error("handleMessage: Can only handle \"openExternalBrowser\" message")
        }
    }

    override fun canHandle(message: BridgeMessage): Boolean {
        return when (message.action) {
            "openExternalBrowser" -> true
            else -> false
        }
    }

    private fun sendOpenExternalBrowserResponse(
        success: Boolean,
        url: String?,
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        nativeFunctionsController.sendMessage(
            BridgeMessage(
                "openExternalBrowserResponse",
                nativeFunctionsController.nativeName,
                message.sender,
                message.messageId,
                mapOf(
                    "success" to success.toString(),
                    "url" to url
                )
            )
        )
    }

    /**
     * Returns the result sessionStorage.openUrl gives for the URL; handleMessage sends that value
     * as the reply's success flag.
     */
    fun canOpenUrl(nativeFunctionsController: MainController, url: String?): Boolean =
        nativeFunctionsController.sessionStorage.openUrl(url)
}
