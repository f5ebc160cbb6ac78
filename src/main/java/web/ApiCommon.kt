package web

import app.utils.WeakDelegate
import browser.messages.DependencyContainer

/**
 * The API features shared by all components of one controller.
 */
internal class ApiCommon(dependencyContainer: DependencyContainer?) {
    private val dependencyContainer by WeakDelegate(dependencyContainer)
}
