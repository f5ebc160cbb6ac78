/*
 * Holds the pending client parameters and a supervised coroutine scope, and keeps the dependency
 * container only weakly. On construction it loads web assets when the application context exists,
 * and it always logs an init analytics event afterwards. Load failures are only written to the
 * debug log, so construction still succeeds without assets.
 */
package app.osm

import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import browser.messages.CoroutineDispatchers
import browser.messages.DependencyContainer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import logging.debug
import web.ApiCommon

internal class OsmController(dependencyContainer: DependencyContainer) :
    CoroutineScope {

    private val dependencyContainerDelegate = WeakDelegate(dependencyContainer)

    private val dependencyContainer: DependencyContainer? by dependencyContainerDelegate

    /**
     * SupervisorJob means one failing child coroutine does not cancel this scope or its sibling
     * coroutines.
     */
    override val coroutineContext: CoroutineContext = CoroutineDispatchers.default() + SupervisorJob()

    /**
     * This is read from the constructor parameter, not the weak property, so the config manager is
     * held strongly from here on.
     */
    val webAssets = dependencyContainer.configManager
    val logger = ApiCommon(dependencyContainer)

    /**
     *  Contains the pending client parameters.
     *  Locale will never be null as there is always
     *  a default selection.
     */
    var clientParams: OSMClientParams = OSMClientParams(
        clientId = null,
        placementKey = null,
        locale = "en-US",
        purchaseAmount = null
    )

    init {
        // Load assets

        try {
            // Check whether App context is retrievable or not.
            val isAppContextAvailable =
                KlarnaMobileSDKCommon.application?.applicationContext != null
            // Throwing here sends a missing context into the same catch as a failed load, so both
            // cases end in one debug line.
            if (isAppContextAvailable) {
                // Load the assets
                webAssets.load()
            } else {
                // Throw specific NPE immediately if context isn't available.
                throw NullPointerException("Failed to retrieve application context")
            }
        } catch (t: Throwable) {
            debug("Failed to initialize assets, error: ${t.message}")
        }
        // This is outside the try, so the init event is sent whether or not the assets loaded.
        trackEvent(LogEventMapper.fromEvent(event = EventType.OSM_CONTROLLER_INIT))
    }

    private fun trackEvent(event: AnalyticsEvent.AnalyticsEventBuilder) {
        // If the container has been collected or has no logger, the event is dropped without
        // error.
        dependencyContainer?.analyticsLoggerDelegate?.let { logger ->
            logger.log(event)
        }
    }
}
