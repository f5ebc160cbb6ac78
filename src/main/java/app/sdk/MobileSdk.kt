/*
 * Configures the base config manager for the message bridge asset. It fixes the bundled file, the
 * analytics tracker, the updater and failure writer built around that tracker, a persisted-bridge
 * loader, and the event types and error names reported at each stage. The snippet URL comes from
 * the configuration provider when it yields an endpoint, and otherwise from a fixed default.
 * Construction ends by calling fetch() in init, after every property declared above it has been
 * set.
 */
package app.sdk

import analytics.EventType
import app.config2.ConfigIdentifiers
import asset.update.AssetFileWriter
import asset.update.MessageBridgeUpdateFailure
import assets.AssetLoader
import assets.BaseConfigManager
import assets.BundledFile
import base.DependencyContainer
import endpoints.toUrl
import sdk.bridge.PersistedMessageBridge
import tracking.AnalyticsTracker
import tracking.DefaultAnalyticsTracker
import updates.ConfigUpdater
import updates.ConfigUpdaterImpl

class MobileSdk private constructor(dependencyContainer: DependencyContainer?) : BaseConfigManager(dependencyContainer) {

    companion object {

        private var instance: MobileSdk? = null

        @Synchronized
        fun create(dependencyContainer: DependencyContainer?): MobileSdk {
            val manager = MobileSdk(dependencyContainer)
            if (instance == null) {
                instance = manager
            }
            return manager
        }
    }

    override val state: BundledFile = BundledFile.MessageBridge

    override val bridgeProvider: AnalyticsTracker = DefaultAnalyticsTracker()

    /**
     * Uses the tracker and state, so it must be declared after them; property initializers run in
     * declaration order.
     */
    override val webController: AssetFileWriter = MessageBridgeUpdateFailure(bridgeProvider, state = state)

    override val assetController: ConfigUpdater = ConfigUpdaterImpl(bridgeProvider, state = state)

    override fun getSnippetUrl(): String {
        val defaultUrl = "https://x.klarnacdn.net/mobile-sdk/mobile-js-snippet/v1/app.min.js"
        // A null anywhere in the chain falls back to defaultUrl, whether it is the container, the
        // provider, the lookup result or its endpoint.
        return dependencyContainer?.configurationProvider?.getAlternativeUrl(
            identifier = ConfigIdentifiers.Sdk.Default,
            endpoint = dependencyContainer?.componentApi?.resourceEndpoint?.alternative,
            environment = dependencyContainer?.componentApi?.environment?.configIdentifier,
            region = dependencyContainer?.componentApi?.region?.configIdentifier
        )?.endpoint?.toUrl() ?: defaultUrl
    }

    /**
     * Built from the same container, which may be null.
     */
    override val resourceLoader: AssetLoader = PersistedMessageBridge.create(
        dependencyContainer = dependencyContainer
    )

    override fun getLoadPersistedBridgeResult(): EventType = EventType.LOADED_PERSISTED_MESSAGE_BRIDGE_SUCCESS

    override fun getLoadPersistedBridgeError(): String = "failedToLoadPersistedMessageBridge"

    override fun getFetchBridgeError(): String = "failedToFetchMessageBridge"

    override fun getFetchBridgeResult(): EventType = EventType.FETCH_MESSAGE_BRIDGE_SUCCESS

    override fun getUpdateBridgeResult(): EventType = EventType.UPDATE_MESSAGE_BRIDGE_SUCCESS

    /**
     * Placed last so that fetch sees all of this class's properties initialised.
     */
    init {
        fetch()
    }
}
