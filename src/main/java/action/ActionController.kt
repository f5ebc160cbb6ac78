/*
 * Declares a controller contract that exposes an optional analytics logger, with a shared helper
 * that logs an "actionHandlerMissingController" event carrying the error text and the action name.
 */
package action

import analytics.AnalyticsLoggerDelegate
import analyticsevents.LogEventMapper
import bridge.payload.ActionPayload

/**
 * Base interface for action controllers.
 */
internal interface ActionController {
    val analyticsLoggerDelegate: AnalyticsLoggerDelegate?

    /**
     * Default implementations for [ActionController].
     */
    object ActionControllerDefaults {
        fun reportMissingController(
            actionController: ActionController,
            errorMessage: String,
            actionName: String,
        ) {
            // When the controller's logger is null, nothing is logged and no error is raised.
            actionController.analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage("actionHandlerMissingController", errorMessage)
                    .addPayload(ActionPayload(actionName))
            )
        }
    }
}
