/*
 * Manages the payments wrapper text asset by supplying BaseConfigManager's hooks: bundled file,
 * text parser, writer, updater, analytics event names and a persisted-asset loader. Construction
 * calls load() after these properties are set. getConfigUrl picks the remote address from the
 * dependency container's configuration and falls back to a fixed default. The companion keeps a
 * shared instance and gives the wrapper file's on-disk path.
 */
package payments.wrapper

import analytics.EventType
import app.config.AlternativeUrl
import app.config.findUrls
import app.config.selectAlternativeUrl
import app.config2.ConfigIdentifiers
import assets.AssetLoader
import assets.BaseConfigManager
import assets.BundledFile
import asset.update.AssetFileWriter
import asset.update.PaymentsWrapperUpdateFailure
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import config.ConfigUpdater
import browser.messages.DependencyContainer
import logging.error
import persistence.PersistedConfigLoader
import java.io.File
import parser.AssetParser
import parser.TextParser

internal class KpWrapper(dependencyContainer: DependencyContainer?) : BaseConfigManager(
    dependencyContainer = dependencyContainer) {

    companion object {
        /**
         * Set only by the first getInstance call and never replaced afterwards.
         */
        private var instance: KpWrapper? = null

        @Synchronized
        fun getInstance(dependencyContainer: DependencyContainer?): KpWrapper {
            return KpWrapper(dependencyContainer).also {
                // Only the first created wrapper is kept as the shared instance
                if (instance == null) {
                    instance = it
                }
            }
        }

        /**
         * Resolves the wrapper's absolute path inside the app's internal files directory. Returns
         * null if the application is not set or the lookup throws.
         */
        fun getWrapperFilePath(): String? {
            return try {
                KlarnaMobileSDKCommon.application?.applicationContext?.let { context ->
                    File(context.filesDir, BundledFile.PaymentsWrapper.path).absolutePath
                }
            } catch (error: Throwable) {
                error("Failed to open kp wrapper file, exception: ${error.message}")
                null
            }
        }
    }

    override val bundledFile = BundledFile.PaymentsWrapper
    override val parser: AssetParser = TextParser()

    /**
     * The writer and the updater get the same parser instance and bundled file.
     */
    override val writer: AssetFileWriter = PaymentsWrapperUpdateFailure(
        parser = parser,
        assetName = bundledFile
    )

    override val updater: ConfigUpdater =
        ConfigUpdater(
            parser = parser,
            bundledFile = bundledFile
        )

    override val loadedPersistedEvent = EventType.LOADED_PERSISTED_KP_WRAPPER_SUCCESS
    override val loadPersistedFailureEvent = "failedToLoadPersistedKpWrapper"
    override val fetchFailureEvent = "failedToFetchKpWrapper"
    override val fetchSuccessEvent = EventType.FETCH_KP_WRAPPER_SUCCESS
    override val updateSuccessEvent = EventType.UPDATE_KP_WRAPPER_SUCCESS

    /**
     * Declared after bundledFile, parser, writer and the two event names, because property
     * initializers run top to bottom and this call reads all of them.
     */
    override val persistedConfig: AssetLoader = PersistedConfigLoader.create(dependencyContainer, bundledFile, parser,
        writer, loadedPersistedEvent, loadPersistedFailureEvent)

    /**
     * Placed after every property initializer, so all the overrides hold values when load() runs.
     */
    init {
        load()
    }

    override fun getConfigUrl(): String {
        val dependencyContainer = getDependencyContainer()
        // Walks from the configuration to its assets and the DEFAULT URL set. selectAlternativeUrl
        // then chooses by the component's resource endpoint, environment and region, and a null
        // anywhere in the chain gives null.
        val configUrl: AlternativeUrl? = dependencyContainer?.configFile?.configuration?.assets
            ?.findUrls(ConfigIdentifiers.ConfigType.DEFAULT)?.urls?.selectAlternativeUrl(
            resourceEndpoint = dependencyContainer?.componentApi?.resourceEndpoint?.alternative,
            environment = dependencyContainer?.componentApi?.environment?.configIdentifier,
            region = dependencyContainer?.componentApi?.region?.configIdentifier
        )
        // If no endpoint URL was selected, a fixed default address is returned, so the result is
        // never null.
        return configUrl?.endpoint?.url
            ?: "https://cdn.example/mobile-sdk/payments-wrapper-v2/v1/index.html"
    }
}
