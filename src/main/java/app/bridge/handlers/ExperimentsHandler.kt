/*
 * Accepts "setExperiments" messages and parses their parameters into a list of experiments. It
 * hands that list to the experiments manager, then logs one analytics event per experiment.
 * Parsing receives the analytics logger so it can report on its own. A null result and an empty
 * list end with the same error message and change nothing.
 */
package app.bridge.handlers

import analytics.EventType
import analyticsevents.LogEventMapper
import app.core.MainController
import app.core.NativeFunctionHandler
import app.utils.WeakDelegate
import bridge.message.BridgeMessage
import bridge.params.parseExperiments
import bridge.payload.ExperimentPayload
import browser.messages.DependencyContainer
import logging.error

internal class ExperimentsHandler(dependencyContainer: DependencyContainer) : NativeFunctionHandler {

    private val dependencyContainer by WeakDelegate(dependencyContainer)
    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        when (message.action) {
            "setExperiments" -> setExperiments(message)
        }
    }

    override fun canHandle(message: BridgeMessage): Boolean {
        return when (message.action) {
            "setExperiments" -> true
            else -> false
        }
    }

    private fun setExperiments(message: BridgeMessage) {
        val experimentsList =
            message.params.parseExperiments(this.dependencyContainer?.analyticsLoggerDelegate
            )

        if (experimentsList != null) {
            if (experimentsList.isEmpty()) {
                error(
                    "ExperimentsDelegate: Failed to set experiments. Error: Experiments list is empty"
                )
                return
            }

            // A missing manager only reports an error and does not return, so the per-experiment
            // events below are still logged.
            dependencyContainer?.experimentsManager?.setExperiments(experimentsList)
                ?: error(
                    "ExperimentsDelegate: Failed to set experiments. Error: Missing experiments manager"
                )

            // Each event carries the experiment's reference and variate. A list of three
            // experiments logs three SET_EXPERIMENT events through analyticsManager, not through
            // the logger handed to parsing.
            experimentsList.forEach {
                this.dependencyContainer?.analyticsManager?.logEvent(
                    LogEventMapper.fromEvent(EventType.SET_EXPERIMENT)
                        .addPayload(
                            ExperimentPayload.create(
                                it.reference,
                                it.variate
                            )
                        )
                )
            }
        } else {
            error(
                "ExperimentsDelegate: Failed to set experiments. Error: Experiments list is empty"
            )
        }
    }
}
