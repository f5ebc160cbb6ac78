package persistence

import analytics.EventType
import asset.update.AssetFileWriter
import asset.update.ConfigUpdateFailure
import assets.AssetLoader
import assets.BundledFile
import browser.messages.DependencyContainer
import config.ConfigUpdater
import parser.AnalyticsTracker
import parser.DefaultAnalyticsTracker

/**
 * Loads the SDK's configuration file from where it was stored.
 */
internal class PersistedConfigLoader private constructor(dependencyContainer: DependencyContainer?) :
    AssetLoader(dependencyContainer) {

    private val tracker = DefaultAnalyticsTracker()

    private val source = ConfigUpdater(tracker, BundledFile.ConfigFile)

    private val storage = ConfigUpdateFailure(tracker, BundledFile.ConfigFile)

    override fun getAssetType(): BundledFile = BundledFile.ConfigFile

    override fun getSettings(): AnalyticsTracker = tracker

    override fun getEventProvider(): EventType = EventType.LOADED_PERSISTED_CONFIG_SUCCESS

    override fun getAssetId(): String = "failedToLoadPersistedConfig"

    override fun getAssetSource(): ConfigUpdater = source

    override fun getAssetStorage(): AssetFileWriter = storage

    companion object {
        fun create(dependencyContainer: DependencyContainer?): AssetLoader = PersistedConfigLoader(dependencyContainer)
    }
}
