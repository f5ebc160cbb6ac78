/*
 * Routes the bridge action "getApiFeatures" to the API features manager in the dependency
 * container. It passes on the original message and controller so the manager can answer it; a
 * missing container or manager only reports an error.
 */
package app.bridge.handlers

import app.core.MainController
import app.core.NativeFunctionHandler
import app.utils.WeakDelegate
import bridge.message.BridgeMessage
import browser.messages.DependencyContainer
import logging.error

internal class ApiFeaturesHandler(dependencyContainer: DependencyContainer) : NativeFunctionHandler {

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        when (message.action) {
            "getApiFeatures" -> {
                // The chain gives null if either the container or its manager is missing, and that
                // selects the error branch.
                this.dependencyContainer?.apiFeaturesManager?.handleMessage(
                    message,
                    nativeFunctionsController
                ) ?: error(
                    "ApiFeaturesDelegate: Failed to get API features. Error: Missing API features manager"
                )
            }
        }
    }

    override fun canHandle(message: BridgeMessage): Boolean {
        return when (message.action) {
            "getApiFeatures" -> true
            else -> false
        }
    }
}
