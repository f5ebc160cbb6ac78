package core.config

import analytics.AnalyticsManager
import analytics.EventType
import app.config.LevelParsers
import app.config.buildConfigFilterList
import app.config.findAccessLevel
import app.config.findLoggingLevel
import app.config2.ConfigFile
import assets.AssetData
import assets.AssetLoader
import assets.BaseConfigManager
import assets.BundledFile
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import browser.messages.DependencyContainer
import logging.KlarnaLog
import logging.LogSource
import logging.error
import persistence.PersistedConfigLoader
import tracker.AnalyticsTracker
import tracker.DefaultAnalyticsTracker
import updater.ConfigUpdater
import updater.DefaultConfigUpdater
import asset.update.AssetFileWriter
import asset.update.ConfigUpdateFailure

class ConfigManager private constructor(container: DependencyContainer?) : BaseConfigManager(container) {

    companion object Factory {
        private var instance: ConfigManager? = null

        // Always returns a new manager; only the first one created is kept as the shared instance.
        @Synchronized
        fun getOrCreate(container: DependencyContainer?): ConfigManager {
            val newInstance = ConfigManager(container)
            if (instance == null) {
                instance = newInstance
            }
            return newInstance
        }
    }

    override val logLevel: BundledFile = BundledFile.CONFIG_FILE

    override val analytics: AnalyticsTracker = DefaultAnalyticsTracker()

    /**
     * Property initializers run in declaration order, so analytics and logLevel must stay above
     * the fetcher and updater that receive them.
     */
    override val fetcher: AssetFileWriter = ConfigUpdateFailure(analytics, logLevel)

    override val updater: ConfigUpdater = DefaultConfigUpdater(analytics, logLevel)

    override val persistedConfig: AssetLoader = PersistedConfigLoader.create(container)

    override val loadedPersistedEvent: EventType = EventType.LOADED_PERSISTED_CONFIG_SUCCESS

    override val loadPersistedFailureEvent: String = "failedToLoadPersistedConfig"

    override val fetchFailureEvent: String = "failedToFetchConfig"

    override val fetchSuccessEvent: EventType = EventType.FETCH_CONFIG_SUCCESS

    override val updateSuccessEvent: EventType = EventType.UPDATE_CONFIG_SUCCESS

    /**
     * This block runs after the property initializers above it, so load() sees them set; moving it
     * higher would hand load() unset values.
     */
    init {
        load()
    }

    override fun getConfigUrl(): String {
        // Falls back to the default endpoint when the container, its component API or its endpoint
        // is null.
        return (getDependencyContainer()?.getComponentApi()?.getEndpoint()
            ?: KlarnaResourceEndpoint.getDefault()).getConfigUrl()
    }

    override fun onConfigChanged(assetData: AssetData?) {
        super.onConfigChanged(assetData)
        // A null payload skips every step below, but a non-null payload that is not a ConfigFile
        // makes this cast throw.
        val configFile = assetData?.getData() as ConfigFile?
        if (configFile != null) {
            // Overrides are applied last, so their logging and access levels replace the ones just
            // taken from the config file.
            applyAnalyticsLevel(configFile)
            applyConsoleLevels(configFile)
            applyConfigOverrides(configFile)
        }
    }

    fun applyAnalyticsLevel(configFile: ConfigFile?) {
        try {
            // Leaves the analytics level unchanged when any part of this chain is null.
            val logLevel = configFile?.getConfiguration()?.getFeatureToggles()?.getAnalytics()?.getLogLevel() ?: return
            AnalyticsManager.setLogLevel(logLevel)
        } catch (e: Throwable) {
            error(
                com.selviren.mobile.sdk.activity.a_2.a(
                    e, StringBuilder("Failed to update analytics logging level, exception: ")
                )
            )
        }
    }

    fun applyConsoleLevels(configFile: ConfigFile?) {
        // Logging level and privacy level have separate try blocks, so a failure to parse one
        // still lets the other be applied.
        try {
            val level = configFile?.getConfiguration()?.getDebugToggles()?.getConsole()?.getLevel()
            if (level != null) {
                KlarnaLog.setLoggingLevel(LevelParsers.parseLoggingLevel(level), LogSource.CONFIG)
            }
        } catch (e: Throwable) {
            error(
                com.selviren.mobile.sdk.activity.a_2.a(
                    e, StringBuilder("Failed to update console logging level, exception: ")
                )
            )
        }

        try {
            val privacyLevel = configFile?.getConfiguration()?.getDebugToggles()?.getConsole()?.getPrivacy()
            if (privacyLevel != null) {
                KlarnaLog.setAccessLevel(LevelParsers.parseAccessLevel(privacyLevel))
            }
        } catch (e: Throwable) {
            error(
                com.selviren.mobile.sdk.activity.a_2.a(
                    e, StringBuilder("Failed to update console access level, exception: ")
                )
            )
        }

    }

    fun applyConfigOverrides(configFile: ConfigFile?) {
        // Overrides come from the container, not from configFile, yet a null file still skips
        // them.
        if (configFile == null) return
        try {
            val dependencyContainer = getDependencyContainer()
            dependencyContainer?.getConfigurationProvider()?.getOverrides()?.let { configOverrides ->
                findLoggingLevel(configOverrides)?.let { consoleLogging ->
                    KlarnaLog.setLoggingLevel(consoleLogging, LogSource.OVERRIDE)
                }

                findAccessLevel(configOverrides)?.let { accessLevel ->
                    KlarnaLog.setAccessLevel(accessLevel)
                }
            }
        } catch (e: Throwable) {
            error(
                com.selviren.mobile.sdk.activity.a_2.a(
                    e, StringBuilder("Failed to apply config overrides, exception: ")
                )
            )
        }
    }

    fun buildOverrideList(): ArrayList<*>? {
        // Returns null when nothing is loaded or the loaded config has no overrides; a null
        // integration is passed on as is.
        val configOverrides = (getData() as ConfigFile?)?.getConfiguration()?.getOverrides() ?: return null
        val dependencyContainer = getDependencyContainer()
        val integration = dependencyContainer?.getComponentApi()?.getIntegration()

        return configOverrides.buildConfigFilterList(
            integrationOverride = integration
        )
    }

}
