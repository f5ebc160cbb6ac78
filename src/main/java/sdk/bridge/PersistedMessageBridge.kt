/*
 * Loads the stored message bridge preconditions through the AssetLoader base class, using one
 * default config storage that the failure writer and the update source share. The private
 * constructor forces callers through create, and init starts loading as soon as an instance is
 * built.
 */
package sdk.bridge

import analytics.EventType
import assets.AssetLoader
import assets.BundledFile
import config.ConfigStorage
import config.DefaultConfigStorage
import browser.messages.DependencyContainer
import asset.update.AssetFileWriter
import asset.update.MessageBridgePreconditionsUpdateFailure
import updates.ConfigUpdater
import updates.MessageBridgePreconditionsConfigUpdate

/**
 * Class responsible for loading the persisted message bridge preconditions.
 */
internal class PersistedMessageBridge private constructor(dependencyContainer: DependencyContainer) :
    AssetLoader(dependencyContainer) {
    override val assetId = "failedToLoadPersistedMessageBridgePrecondition"
    override var assetType: BundledFile = BundledFile.MessageBridgePreconditions
    override var settings: ConfigStorage = DefaultConfigStorage()
    override val eventProvider = EventType.LOADED_PERSISTED_MESSAGE_BRIDGE_PRECONDITION_SUCCESS
    /**
     * The writer and the source are both built from settings and assetType above, so these
     * properties must keep their declaration order.
     */
    override var assetStorage: AssetFileWriter = MessageBridgePreconditionsUpdateFailure(settings, assetType)
    override var assetSource: ConfigUpdater = MessageBridgePreconditionsConfigUpdate(settings, assetType)

    companion object {
        // The first instance that was created.
        private var instance: PersistedMessageBridge? = null

        @Synchronized
        fun create(dependencyContainer: DependencyContainer): PersistedMessageBridge {
            // Every call builds and loads a new instance; only the first is remembered in
            // instance, and later ones are returned without being stored.
            return PersistedMessageBridge(dependencyContainer).also {
                if (instance == null) {
                    instance = it
                }
            }
        }
    }

    /**
     * The block is placed after the property initializers, so load runs only once they are set.
     */
    init {
        load()
    }
}
