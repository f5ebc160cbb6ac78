package app.osm

import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import assets.WebAssets
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.osm.di.OSMDependencyContainer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.b2_2
import logging.debug
import uh.c_2
import web.ApiCommon

/**
 * Holds its dependency container weakly; the init block uses the constructor argument directly.
 */
class OsmController(dependencyContainer: OSMDependencyContainer) :
    CoroutineScope {

    private val dependencyContainerDelegate = WeakDelegate(dependencyContainer)

    private val dependencyContainer: OSMDependencyContainer? by dependencyContainerDelegate

    override val coroutineContext: CoroutineContext = c_2.a() + b2_2.b()

    val webAssets = WebAssets(dependencyContainer)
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

    /**
     * Asset loading never fails construction; errors are only logged to debug.
     */
    init {
        // Load assets

        try {
            // Check whether App context is retrievable or not.
            val isAppContextAvailable =
                KlarnaMobileSDKCommon.application?.applicationContext != null
            // Throwing here sends a missing application context down the same catch path as a load
            // failure.
            if (isAppContextAvailable) {
                // Load the assets
                dependencyContainer.h().load()
            } else {
                // Throw specific NPE immediately if context isn't available.
                throw NullPointerException("Failed to retrieve application context")
            }
        } catch (t: Throwable) {
            debug("Failed to initialize assets, error: ${t.message}")
        }
        // Tracked whether or not assets loaded.
        trackEvent(LogEventMapper.fromEvent(eventType = EventType.OSM_CONTROLLER_INIT))
    }

    private fun trackEvent(event: AnalyticsEvent.AnalyticsEventBuilder) {
        // Dropped without error once the container has been collected or gives no logger.
        dependencyContainer?.d()?.let { logger ->
            logger.log(event)
        }
    }
}
