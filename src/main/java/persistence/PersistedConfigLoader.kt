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
 * Loads one of the SDK's assets from where it was stored: the configuration file, or the asset
 * that its manager hands over with its parser, writer, event and failure key.
 */
internal class PersistedConfigLoader private constructor(
    dependencyContainer: DependencyContainer?,
    private val file: BundledFile,
    private val tracker: AnalyticsTracker,
    private val storage: AssetFileWriter,
    private val loadedEvent: EventType,
    private val failureKey: String,
) : AssetLoader(dependencyContainer) {

    private val source = ConfigUpdater(tracker, file)

    override fun getAssetType(): BundledFile = file

    override fun getSettings(): AnalyticsTracker = tracker

    override fun getEventProvider(): EventType = loadedEvent

    override fun getAssetId(): String = failureKey

    override fun getAssetSource(): ConfigUpdater = source

    override fun getAssetStorage(): AssetFileWriter = storage

    companion object {
        fun create(dependencyContainer: DependencyContainer?): AssetLoader {
            val tracker = DefaultAnalyticsTracker()
            return PersistedConfigLoader(
                dependencyContainer, BundledFile.ConfigFile, tracker, ConfigUpdateFailure(tracker, BundledFile.ConfigFile),
                EventType.LOADED_PERSISTED_CONFIG_SUCCESS, "failedToLoadPersistedConfig"
            )
        }

        fun create(
            dependencyContainer: DependencyContainer?,
            file: BundledFile,
            tracker: AnalyticsTracker,
            storage: AssetFileWriter,
            loadedEvent: EventType,
            failureKey: String,
        ): AssetLoader = PersistedConfigLoader(dependencyContainer, file, tracker, storage, loadedEvent, failureKey)
    }
}
