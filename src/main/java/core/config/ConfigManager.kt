/*
 * Manages the configuration asset. It gives the base manager the bundled config file, parser,
 * writer, updater, persisted loader and analytics event names, then loads when constructed. When
 * the base reports a changed asset, the data is cast to ConfigFile and applied in three steps, in
 * this order: the analytics log level, then the console logging and privacy levels, then the
 * overrides allowed for the current integration. Override levels are set after the console levels.
 * Each step catches its own Throwable and logs an error, so one failing step does not stop the
 * others.
 */
package core.config

import analytics.AnalyticsManager
import analytics.EventType
import app.config.LevelParsers
import app.config.ConfigOverride
import app.config.filterAllowed
import app.config.lastEndpoint
import app.config.lastLoggingLevel
import app.config2.ConfigFile
import assets.AssetData
import assets.AssetLoader
import assets.BaseConfigManager
import assets.BundledFile
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import browser.messages.DependencyContainer
import logging.KlarnaLog
import logging.LogModifier
import logging.error
import persistence.PersistedConfigLoader
import config.ConfigUpdater
import parser.AssetParser
import parser.ConfigFileParser
import asset.update.AssetFileWriter
import asset.update.ConfigUpdateFailure

internal class ConfigManager private constructor(container: DependencyContainer?) : BaseConfigManager(container) {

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

    override val bundledFile: BundledFile = BundledFile.ConfigFile

    override val parser: AssetParser = ConfigFileParser()

    /**
     * Property initializers run in declaration order, so parser and bundledFile must stay above
     * the writer and updater that receive them.
     */
    override val writer: AssetFileWriter = ConfigUpdateFailure(parser, bundledFile)

    override val updater: ConfigUpdater = ConfigUpdater(parser, bundledFile)

    /**
     * Built from the same container, which may be null.
     */
    override val persistedConfig: AssetLoader = PersistedConfigLoader.create(container)

    override val loadedPersistedEvent: EventType = EventType.LOADED_PERSISTED_CONFIG_SUCCESS

    /**
     * Failure events are plain name strings, while the success events are EventType values.
     */
    override val loadPersistedFailureEvent: String = "failedToLoadPersistedConfig"

    override val fetchFailureEvent: String = "failedToFetchConfig"

    override val fetchSuccessEvent: EventType = EventType.FETCH_CONFIG_SUCCESS

    override val updateSuccessEvent: EventType = EventType.UPDATE_CONFIG_SUCCESS

    /**
     * Initializers and init blocks run in declaration order, so load() runs only after every
     * override above has its value.
     */
    init {
        load()
    }

    /**
     * Uses the container's component endpoint when the container, its componentApi and the
     * endpoint are all non-null; otherwise it uses the default endpoint.
     */
    override fun getConfigUrl(): String {
        return (getDependencyContainer()?.componentApi?.endpoint
            ?: KlarnaResourceEndpoint.default).getConfigUrl()
    }

    override fun onConfigChanged(assetData: AssetData?) {
        // The base handler runs first. applyConfigOverrides reads overrides through getData(), not
        // from assetData.
        super.onConfigChanged(assetData)
        // A null asset or null data gives a null configFile, and nothing is applied. Non-null data
        // of another type makes this cast throw.
        val configFile = assetData?.data as ConfigFile?
        if (configFile != null) {
            applyAnalyticsLevel(configFile)
            applyConsoleLevels(configFile)
            applyConfigOverrides(configFile)
        }
    }

    fun applyAnalyticsLevel(configFile: ConfigFile?) {
        try {
            // If any link in the chain is null, the method returns early and the analytics level
            // is left unchanged.
            val logLevel = configFile?.configuration?.featureToggles?.analytics?.logLevel ?: return
            AnalyticsManager.setLogLevel(logLevel)
        } catch (e: Throwable) {
            error(
                "Failed to update analytics logging level, exception: ${e.message}"
            )
        }
    }

    fun applyConsoleLevels(configFile: ConfigFile?) {
        try {
            val level = configFile?.configuration?.debugToggles?.console?.level
            if (level != null) {
                KlarnaLog.instance.setLoggingLevel(LevelParsers.parseLoggingLevel(level), LogModifier.CONFIG)
            }
        } catch (e: Throwable) {
            error(
                "Failed to update console logging level, exception: ${e.message}"
            )
        }

        // This is a separate try block, so a failure to parse the logging level does not block the
        // privacy level update.
        try {
            val privacyLevel = configFile?.configuration?.debugToggles?.console?.privacy
            if (privacyLevel != null) {
                KlarnaLog.instance.setAccessLevel(LevelParsers.parseAccessLevel(privacyLevel))
            }
        } catch (e: Throwable) {
            error(
                "Failed to update console access level, exception: ${e.message}"
            )
        }

    }

    fun applyConfigOverrides(configFile: ConfigFile?) {
        // configFile is only checked for null here; the override values come from
        // buildOverrideList.
        if (configFile == null) return
        try {
            // A null list skips both settings. A null result from lastLoggingLevel or lastEndpoint
            // skips only that setting.
            buildOverrideList()?.let { configOverrides ->
                configOverrides.lastLoggingLevel()?.let { consoleLogging ->
                    KlarnaLog.instance.setLoggingLevel(consoleLogging, LogModifier.OVERRIDE)
                }

                configOverrides.lastEndpoint()?.let { accessLevel ->
                    KlarnaLog.instance.setAccessLevel(accessLevel)
                }
            }
        } catch (e: Throwable) {
            error(
                "Failed to apply config overrides, exception: ${e.message}"
            )
        }
    }

    fun buildOverrideList(): ArrayList<ConfigOverride?>? {
        // Returns null when the stored data, its configuration or its overrides list is null.
        val configOverrides = (getData() as ConfigFile?)?.configuration?.overrides ?: return null
        val dependencyContainer = getDependencyContainer()
        // The integration is null when there is no container or componentApi, and it is passed to
        // filterAllowed as the caller in that case.
        val integration = dependencyContainer?.componentApi?.getIntegration()

        return ArrayList<ConfigOverride?>(configOverrides.filterAllowed(caller = integration))
    }

}
