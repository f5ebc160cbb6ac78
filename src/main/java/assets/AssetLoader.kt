package assets

import analytics.EventType
import analyticsevents.LogEventMapper
import config.ConfigUpdater
import browser.messages.CoroutineDispatchers
import browser.messages.DependencyContainer
import analytics.event.AnalyticsEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.debug
import parser.AssetParser
import asset.update.AssetFileWriter
import app.utils.WeakDelegate

internal abstract class AssetLoader(
    dependencyContainer: DependencyContainer?
) : ConfigLifecycle, CoroutineScope {

    /**
     * Represents the type of asset to be loaded and identified by its name and path.
     *
     * @return A [BundledFile] instance containing the name and path of the asset file.
     */
    abstract fun getAssetType(): BundledFile

    abstract fun getParser(): AssetParser

    /**
     * Provides the event type reported after the asset has been fetched from [getAssetSource].
     *
     * @return An instance of [EventType] or `null`.
     */
    abstract fun getEventProvider(): EventType?

    /**
     * Provides an identifier of the asset loader, reported along with load errors.
     *
     * @return A string identifying the asset loader.
     */
    abstract fun getAssetId(): String

    /**
     * Provides the source from which assets are fetched and read.
     *
     * @return An instance of [ConfigUpdater] responsible for loading the asset.
     */
    abstract fun getAssetSource(): ConfigUpdater

    abstract fun getAssetStorage(): AssetFileWriter

    /**
     * The job of this loader's coroutine scope.
     */
    var job: Job = Job()

    /**
     * Coroutines launched here run on the IO dispatcher and are tied to job.
     */
    override val coroutineContext: CoroutineContext = CoroutineDispatchers.io().plus(job)

    /**
     * Any throwable from fetching or reading is logged and reported here, and the caller gets null
     * instead.
     */
    override fun loadAsset(ignoreCache: Boolean): AssetData? =
        try {
            resolveAsset(ignoreCache)
        } catch (t: Throwable) {
            logLoadError(t.message)
            null
        }

    /**
     * The asset loaded last, kept in memory.
     * It is `null` as long as no asset has been loaded.
     */
    var cachedAsset: AssetData? = null
        /**
         * Every assignment, including the one in updateCache, passes the new value to
         * onCacheUpdated.
         */
        private set(value) {
            field = value
            onCacheUpdated(value)
        }

    /**
     * Loads the asset data. If the asset is cached, it will be returned from memory.
     * Otherwise, it will be fetched from the source.
     *
     * @param ignoreCache Whether to ignore the cached asset and refetch the data.
     * @return The data of the loaded asset, or `null` if loading the asset failed.
     */
    override fun loadAssetData(ignoreCache: Boolean): Any? {
        return loadAsset(ignoreCache)?.data
    }

    /**
     * Every use is null-safe. While it is null, logger delegates and reports are skipped.
     */
    private var dependencyContainer: DependencyContainer? by WeakDelegate(dependencyContainer)

    private fun resolveAsset(ignoreCache: Boolean): AssetData? =
        when {
            // Refetches when forced or when nothing is cached. A null remote result falls back to
            // the persisted copy, which is then cached and written again.
            ignoreCache || cachedAsset == null -> {
                val remoteResult = loadRemote()
                if (remoteResult == null) {
                    loadFromPersistence()
                } else {
                    remoteResult
                }
            }
            else -> cachedAsset
        }

    private fun loadRemote() =
        getAssetSource().fetchAsset(dependencyContainer?.analyticsLoggerDelegate)?.also {
            saveToPersistence(it)
            reportLoaded()
        }

    fun loadFromPersistence() =
        getAssetSource().readAsset(dependencyContainer?.analyticsLoggerDelegate)?.also {
            saveToPersistence(it)
        }

    open fun saveToPersistence(loaded: AssetData?) {
        loaded?.let {
            try {
                updateCache(loaded)
                // The write is launched on this loader's scope, so the cache is updated before it
                // runs. Only failures while launching reach the catch below.
                launch(CoroutineDispatchers.io()) {
                    getAssetStorage().writeAssetFrom(loaded, dependencyContainer?.analyticsLoggerDelegate)
                }
            } catch (t: Throwable) {
                debug("Failed to save asset ${getAssetType()}: ${t.message}")
            }
        }
    }

    /**
     * Synchronized so that concurrent loads assign the cache and call onCacheUpdated one at a
     * time.
     */
    @Synchronized
    private fun updateCache(data: AssetData) {
        cachedAsset = data
    }

    private fun logLoadError(error: String?) {
        debug("Failed to load ${getAssetType()}, error: $error")
        report(LogEventMapper.eventWithMessage(getAssetId(), "Failed to load ${getAssetType().path} from persistence, error: $error"))
    }

    private fun reportLoaded() {
        getEventProvider()?.let { report(LogEventMapper.fromEvent(it)) }
    }

    fun report(eventBuilder: AnalyticsEvent.AnalyticsEventBuilder) {
        dependencyContainer?.analyticsLoggerDelegate?.log(eventBuilder)
    }

    /**
     * Called when the cached asset is updated. Subclasses can override it
     * to react to the change.
     *
     * @param newData The asset that has been cached.
     */
    open fun onCacheUpdated(newData: AssetData?) {
        // Default no-op
    }

    /**
     * Retrieves the cached data associated with the asset loader. If no data has been
     * cached, this method will return `null`.
     *
     * @return The cached asset data, or `null` if no data is available in the cache.
     */
    open fun getCachedData(): Any? = cachedAsset?.data
}
