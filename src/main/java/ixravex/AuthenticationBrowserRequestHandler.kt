/*
 * Passes a browser request from the action messenger to AuthenticationBrowserController, adding a
 * correlation id taken from IntentResolver.getAuthRedirectUri(). When the controller reference
 * reads as null, the missing controller is reported and a failed Result is returned instead.
 */
package ixravex

import action.ActionController
import action.ActionController.ActionControllerDefaults
import analytics.AnalyticsLoggerDelegate
import app.platform.IntentResolver
import app.utils.WeakDelegate
import app.utils.failure
import authmodel.AuthenticationBrowserRequest
import authmodel.AuthenticationBrowserResponse

internal class AuthenticationBrowserRequestHandler(
    authenticationBrowserController: AuthenticationBrowserController,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?
) : ActionController {

    override val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLoggerDelegate)
    val controller: AuthenticationBrowserController? by WeakDelegate(authenticationBrowserController)
    val nullControllerMessage = "AuthenticationBrowserController is null"

    fun showBrowser(request: AuthenticationBrowserRequest, callback: (AuthenticationBrowserResponse) -> Unit): Result<Unit> {
        // The elvis branch runs only when controller is null; failed Results from the controller
        // itself are returned as they are, not replaced.
        return controller?.openAuthenticationBrowser(
            url = request.url,
            correlationId = IntentResolver.getAuthRedirectUri(),
            ephemeral = request.ephemeral,
            callback = callback
        )
            ?: ActionControllerDefaults.reportMissingController(this, nullControllerMessage, "handleShowAuthenticationBrowser").let {
                failure(nullControllerMessage)
            }
    }
}
