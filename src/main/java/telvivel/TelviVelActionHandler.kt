/*
 * Receives sandboxed-browser show requests and passes each request's URL to a controller,
 * returning that controller's Result.
 */
package telvivel

import action.ActionController
import action.ActionController.ActionControllerDefaults
import analytics.AnalyticsLoggerDelegate
import app.utils.WeakDelegate
import app.utils.failure
import requests.SandboxBrowserRequest

internal class TelviVelActionHandler(
    controller: TelviVelController,
    analyticsLogger: AnalyticsLoggerDelegate?
) : ActionController {
    override var analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLogger)
    val controller: TelviVelController? by WeakDelegate(controller)
    val nullControllerMessage = "TelviVelActionHandler is null"

    fun handleShowRequest(request: SandboxBrowserRequest): Result<Unit> {
        // The delegate is read once into a local because its type is nullable and the null check
        // has to apply to the value used.
        val telviVelController = controller
        return if (telviVelController != null) {
            telviVelController.openSandboxedBrowser(request.url)
        } else {
            ActionControllerDefaults.reportMissingController(this, nullControllerMessage, "handleShowTelviVelRequest")
            return failure(nullControllerMessage)
        }
    }
}
