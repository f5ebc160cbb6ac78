/*
 * Wraps a SeparateFullscreen controller so that loading a URL, resizing, showing and dismissing
 * each return a Result<Unit> to the caller. The controller and the analytics logger are held
 * through WeakDelegate and read back as nullable properties. Each action method first reads the
 * controller. When it is present, the call is forwarded and its Result is returned; otherwise the
 * missing controller is reported through ActionControllerDefaults and a failure carrying
 * missingControllerMessage is returned.
 */
package app.fullscreen

import action.ActionController
import app.utils.WeakDelegate
import action.ActionController.ActionControllerDefaults
import app.utils.failure
import analytics.AnalyticsLoggerDelegate
import fullscreen.SeparateFullscreen
import fullscreen.request.LoadFullscreenRequest
import fullscreen.request.ResizeFullscreenRequest
import fullscreen.request.ShowFullscreenRequest

/**
 * Handles the business logic required for the Fullscreen functionality.
 *
 * The handler must use the Separate Fullscreen Controller passed at
 * construction time to perform its actions.
 *
 * Only the functions that execute a single action are exposed.
 */

internal class FullscreenHandler(
    separateFullscreenController: SeparateFullscreen,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?
) : ActionController {

    /**
     * Backs the nullable separateFullscreenController property below; every action reads the
     * controller through it, and a null read sends that action down its failure path.
     */
    private val separateFullscreenControllerRef = WeakDelegate(separateFullscreenController)

    private val analyticsLoggerRef = WeakDelegate(analyticsLoggerDelegate)
    override val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by analyticsLoggerRef

    /**
     * All four methods use this text both in the missing-controller report and in the failed
     * Result, so callers see it as the error message.
     */
    private val missingControllerMessage = "SeparateFullscreenController is null"

    internal val separateFullscreenController: SeparateFullscreen? by separateFullscreenControllerRef

    fun loadFullscreen(request: LoadFullscreenRequest): Result<Unit> {
        // Read once into a local because a delegated property cannot be smart cast; the null check
        // and the call then use the same value.
        val separateFullscreenController = this.separateFullscreenController
        return if (separateFullscreenController != null) {
            separateFullscreenController.loadUrl(request.url)
        } else {
            // The third argument names the operation in the report, so each method passes its own
            // label.
            ActionControllerDefaults.reportMissingController(this, missingControllerMessage, "handleLoadFullscreen")
            failure(missingControllerMessage)
        }
    }

    fun resizeFullscreen(request: ResizeFullscreenRequest): Result<Unit> {
        val separateFullscreenController = this.separateFullscreenController
        return if (separateFullscreenController != null) {
            separateFullscreenController.setFullscreenHeight(request.height)
        } else {
            ActionControllerDefaults.reportMissingController(this, missingControllerMessage, "handleResizeFullscreen")
            failure(missingControllerMessage)
        }
    }

    fun showFullscreen(request: ShowFullscreenRequest): Result<Unit> {
        val separateFullscreenController = this.separateFullscreenController
        return if (separateFullscreenController != null) {
            separateFullscreenController.showFullscreen(request.properties)
        } else {
            ActionControllerDefaults.reportMissingController(this, missingControllerMessage, "handleShowFullscreen")
            failure(missingControllerMessage)
        }
    }

    fun hideFullscreen(): Result<Unit> {
        val separateFullscreenController = this.separateFullscreenController
        return if (separateFullscreenController != null) {
            separateFullscreenController.dismissDialog()
        } else {
            ActionControllerDefaults.reportMissingController(this, missingControllerMessage, "handleHideFullscreen")
            failure(missingControllerMessage)
        }
    }
}
