package internalbrowser

import action.ActionController
import action.ActionController.ActionControllerDefaults
import analytics.AnalyticsLoggerDelegate
import app.utils.WeakDelegate
import app.utils.failure
import browser.messages.CloseInternalBrowserResponse
import browser.messages.CloseType
import browser.messages.HideInternalBrowserRequest
import browser.messages.ShowInternalBrowserRequest
import web.InternalBrowserController

/**
 * This class handles requests to show and hide the internal browser
 *
 * @param internalBrowserController An [InternalBrowserController] that shows and hides the internal browser
 * @param analyticsLoggerDelegate An [AnalyticsLoggerDelegate] reference
 */
internal class InternalBrowserHandler(
    internalBrowserController: InternalBrowserController,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?
) : ActionController {

    /**
     * Held through WeakDelegate like the logger, so it can read as null; each handler below checks
     * it before use.
     */
    val controller by WeakDelegate(internalBrowserController)

    /**
     * This property provides the [AnalyticsLoggerDelegate] instance linked to the calling class
     *
     * @return AnalyticsLoggerDelegate?, the instance, or null if the parent has been garbage collected
     */
    override val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLoggerDelegate)

    private val controllerMissingMessage = "InternalBrowserController is null"

    /**
     * The controller's result is returned as is; a missing controller is reported and becomes a
     * failed Result instead of throwing.
     */
    fun handleHideInternalBrowser(request: HideInternalBrowserRequest): Result<CloseInternalBrowserResponse> =
        controller?.let { ctrl ->
            ctrl.hideInternalBrowser(request.source)
        } ?: run {
            ActionControllerDefaults.reportMissingController(this, controllerMissingMessage, "handleHideInternalBrowser")
            failure(controllerMissingMessage)
        }

    /**
     * The close callback goes to the controller unchanged; when the controller is missing it is
     * never invoked.
     */
    fun handleShowInternalBrowser(
        request: ShowInternalBrowserRequest,
        onCloseInternalBrowser: (Result<CloseInternalBrowserResponse>, CloseType) -> Unit
    ): Result<Unit> =
        controller?.let { ctrl ->
            ctrl.showInternalBrowser(request.url, request.hideOnUrls, request.source, onCloseInternalBrowser = onCloseInternalBrowser)
        } ?: run {
            ActionControllerDefaults.reportMissingController(this, controllerMissingMessage, "handleShowInternalBrowser")
            failure(controllerMissingMessage)
        }
}
