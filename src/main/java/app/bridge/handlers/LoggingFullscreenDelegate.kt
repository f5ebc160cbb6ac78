/*
 * Adds responses and one analytics event on top of the moving-fullscreen handling. Each state hook
 * first runs the base version, which forwards the message to the components accessor. It then
 * reads the accessor flag for that state and passes it to sendResponse, so every branch answers
 * the web side with that flag. Only the replaced-webview branch logs, and only when its flag is
 * true. When the logger property yields null, the safe call skips the log and the response is
 * still sent.
 */
package app.bridge.handlers

import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import app.core.MainController
import app.utils.WeakDelegate
import bridge.message.BridgeMessage

internal class LoggingFullscreenDelegate(
    allowHeightChange: Boolean,
    analyticsLogger: AnalyticsLoggerDelegate?
) : MovingFullscreenDelegate(allowHeightChange) {

    private val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLogger)

    override fun onReplacedWebView(message: BridgeMessage, nativeFunctionsController: MainController) {
        super.onReplacedWebView(message, nativeFunctionsController)
        // Read after super has forwarded the message, so the answer reflects the accessor at that
        // point rather than before forwarding.
        val success = isWebViewReplaced(nativeFunctionsController)
        if (success) {
            // Logged before the response goes out, tagged with location info taken from the
            // incoming message.
            analyticsLoggerDelegate?.log(
                LogEventMapper.fromEvent(EventType.MOVING_FULLSCREEN_DIALOG_SHOWN)
                    .addLocationInfo(message)
            )
        }
        sendResponse(success, message, nativeFunctionsController)
    }

    override fun onPresentingFullscreen(message: BridgeMessage, nativeFunctionsController: MainController) {
        super.onPresentingFullscreen(message, nativeFunctionsController)
        sendResponse(isFullscreenPresenting(nativeFunctionsController), message, nativeFunctionsController)
    }

    override fun onGone(message: BridgeMessage, nativeFunctionsController: MainController) {
        super.onGone(message, nativeFunctionsController)
        sendResponse(isFullscreenGone(nativeFunctionsController), message, nativeFunctionsController)
    }

    override fun onReplacedOverlay(message: BridgeMessage, nativeFunctionsController: MainController) {
        super.onReplacedOverlay(message, nativeFunctionsController)
        sendResponse(isOverlayReplaced(nativeFunctionsController), message, nativeFunctionsController)
    }

    private fun isWebViewReplaced(nativeFunctionsController: MainController): Boolean {
        return nativeFunctionsController.componentsAccessor.isWebViewReplaced()
    }

    private fun isFullscreenPresenting(nativeFunctionsController: MainController): Boolean {
        return nativeFunctionsController.componentsAccessor.isFullscreenPresenting()
    }

    private fun isFullscreenGone(nativeFunctionsController: MainController): Boolean {
        return nativeFunctionsController.componentsAccessor.isFullscreenGone()
    }

    private fun isOverlayReplaced(nativeFunctionsController: MainController): Boolean {
        return nativeFunctionsController.componentsAccessor.isOverlayReplaced()
    }
}
