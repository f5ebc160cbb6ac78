package persistence

import analytics.EventType
import asset.update.AssetFileWriter
import asset.update.ConfigUpdateFailure
import assets.AssetLoader
import assets.BundledFile
import browser.messages.DependencyContainer
import config.ConfigUpdater
import parser.AssetParser
import parser.ConfigFileParser

/**
 * Loads one of the SDK's assets from where it was stored: the configuration file, or the asset
 * that its manager hands over with its parser, writer, event and failure key.
 */
internal class PersistedConfigLoader private constructor(
    dependencyContainer: DependencyContainer?,
    private val file: BundledFile,
    private val parser: AssetParser,
    private val storage: AssetFileWriter,
    private val loadedEvent: EventType,
    private val failureKey: String,
) : AssetLoader(dependencyContainer) {

    private val source = ConfigUpdater(parser, file)

    override fun getAssetType(): BundledFile = file

    override fun getParser(): AssetParser = parser

    override fun getEventProvider(): EventType = loadedEvent

    override fun getAssetId(): String = failureKey

    override fun getAssetSource(): ConfigUpdater = source

    override fun getAssetStorage(): AssetFileWriter = storage

    companion object {
        fun create(dependencyContainer: DependencyContainer?): AssetLoader {
            val parser = ConfigFileParser()
            return PersistedConfigLoader(
                dependencyContainer, BundledFile.ConfigFile, parser, ConfigUpdateFailure(parser, BundledFile.ConfigFile),
                EventType.LOADED_PERSISTED_CONFIG_SUCCESS, "failedToLoadPersistedConfig"
            )
        }

        fun create(
            dependencyContainer: DependencyContainer?,
            file: BundledFile,
            parser: AssetParser,
            storage: AssetFileWriter,
            loadedEvent: EventType,
            failureKey: String,
        ): AssetLoader = PersistedConfigLoader(dependencyContainer, file, parser, storage, loadedEvent, failureKey)
    }
}
