package payments.wrapper

import analytics.EventType
import app.config2.ConfigIdentifiers
import assetloading.AssetLoaderFactory
import assets.AssetLoader
import assets.BaseConfigManager
import assets.BundledFile
import asset.update.AssetFileWriter
import assetwriterimpl.DefaultAssetFileWriter
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import configupdate.ConfigUpdater
import configupdateimpl.DefaultConfigUpdater
import browser.messages.DependencyContainer
import endpoint.getUrl
import endpointconfig.EndpointUrls
import logging.error
import java.io.File
import tracking.AnalyticsTracker
import tracking.DefaultAnalyticsTracker

internal class KpWrapper(dependencyContainer: DependencyContainer?) : BaseConfigManager(
    dependencyContainer = dependencyContainer) {

    companion object {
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

        fun getWrapperFilePath(): String? {
            return try {
                KlarnaMobileSDKCommon.application?.applicationContext?.let { context ->
                    File(context.filesDir, BundledFile.PaymentsWrapper.path).absolutePath
                }
            } catch (error: Throwable) {
                error(this,
                    "Failed to open kp wrapper file, exception: ${error.message}")
                null
            }
        }
    }

    override val wrapperType = BundledFile.PaymentsWrapper
    override val cacheStore: AnalyticsTracker = DefaultAnalyticsTracker()

    override val wrapperLoader: AssetFileWriter = DefaultAssetFileWriter(
        cacheStore = cacheStore,
        wrapperType = wrapperType
    )

    override val wrapperFetcher: ConfigUpdater =
        DefaultConfigUpdater(
            cacheStore = cacheStore,
            wrapperType = wrapperType
        )

    override val eventListener: AssetLoader = AssetLoaderFactory.create(dependencyContainer)

    override val loadedStatus = EventType.LOADED_PERSISTED_KP_WRAPPER_SUCCESS
    override val loadFailureMessage = "failedToLoadPersistedKpWrapper"
    override val fetchFailureMessage = "failedToFetchKpWrapper"
    override val fetchSuccessStatus = EventType.FETCH_KP_WRAPPER_SUCCESS
    override val updateSuccessStatus = EventType.UPDATE_KP_WRAPPER_SUCCESS

    init {
        register()
    }

    override fun getWrapperUrl(): String {
        val configUrl: EndpointUrls? = dependencyContainer?.configurationProvider?.fetchAlternative(
            resourceEndpointType = ConfigIdentifiers.ConfigType.DEFAULT,
            alternative = dependencyContainer?.componentApi?.resourceEndpoint?.alternative,
            env = dependencyContainer?.componentApi?.environment?.configIdentifier,
            region = dependencyContainer?.componentApi?.region?.configIdentifier
        )
        return configUrl?.endpoint?.getUrl()
            ?: "https://cdn.example/mobile-sdk/payments-wrapper-v2/v1/index.html"
    }
}
