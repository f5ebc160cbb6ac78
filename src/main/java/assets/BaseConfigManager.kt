package assets

import analytics.EventType
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import asset.update.AssetFileWriter
import browser.messages.CoroutineDispatchers
import browser.messages.DependencyContainer
import config.ConfigUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import parser.AssetParser
import kotlin.coroutines.CoroutineContext

/**
 * Keeps one asset of the SDK up to date: [load] first takes the stored copy (or the bundled one),
 * then fetches the asset from [getConfigUrl] in the background, stores what was fetched and
 * reports each step.
 */
internal abstract class BaseConfigManager(dependencyContainer: DependencyContainer?) : CoroutineScope {

    private val container: DependencyContainer? by WeakDelegate(dependencyContainer)

    private val job = Job()

    override val coroutineContext: CoroutineContext get() = CoroutineDispatchers.io() + job

    /** The asset's file. */
    abstract val bundledFile: BundledFile

    /** Reads the asset's text. */
    abstract val parser: AssetParser

    /** Stores a fetched asset. */
    abstract val writer: AssetFileWriter

    /** Downloads the asset. */
    abstract val updater: ConfigUpdater

    /** Reads the stored asset. */
    abstract val persistedConfig: AssetLoader

    abstract val loadedPersistedEvent: EventType

    abstract val loadPersistedFailureEvent: String

    abstract val fetchFailureEvent: String

    abstract val fetchSuccessEvent: EventType

    abstract val updateSuccessEvent: EventType

    abstract fun getConfigUrl(): String

    @Volatile
    private var assetData: AssetData? = null

    fun getDependencyContainer(): DependencyContainer? = container

    fun getData(): Any? = assetData?.data

    open fun onConfigChanged(assetData: AssetData?) {
        this.assetData = assetData
    }

    /**
     * Loads the stored (or bundled) asset now and fetches a fresh one in the background.
     *
     * @return the background fetch
     */
    fun load(): Job {
        val persisted = persistedConfig.loadFromPersistence()
        if (persisted != null) onConfigChanged(persisted)
        // Reported from the background: analytics read this manager's configuration, which
        // may still be under construction here.
        return launch {
            if (persisted != null) {
                report(LogEventMapper.fromEvent(loadedPersistedEvent))
            } else {
                report(LogEventMapper.eventWithMessage(loadPersistedFailureEvent, "No stored ${bundledFile.path}"))
            }
            fetch()
        }
    }

    /**
     * Downloads the asset; when something new arrived, stores it and uses it.
     */
    fun fetch() {
        updater.url = getConfigUrl()
        val delegate = container?.analyticsLoggerDelegate
        val fetched = updater.fetchAsset(delegate)
        if (fetched == null) {
            report(LogEventMapper.eventWithMessage(fetchFailureEvent, "Failed to fetch ${bundledFile.path}"))
            return
        }
        report(LogEventMapper.fromEvent(fetchSuccessEvent))
        if (writer.writeAssetFrom(fetched, delegate)) {
            report(LogEventMapper.fromEvent(updateSuccessEvent))
        }
        onConfigChanged(fetched)
    }

    private fun report(builder: analytics.event.AnalyticsEvent.AnalyticsEventBuilder) {
        container?.analyticsLoggerDelegate?.log(builder)
    }
}
