package browser.messages

import analytics.AnalyticsLoggerDelegate
import analytics.AnalyticsManager
import android.content.Context
import app.config2.ConfigFile
import configuration.ConfigurationProvider
import core.config.ConfigManager
import core.features.FeatureListHandler
import experiment.ExperimentsManager
import integration.ComponentApi
import network.client.OkHttpClientFactory
import views.IntegrationViewController

/**
 * The services one component of the SDK shares: its settings ([componentApi]), analytics,
 * configuration and scripts, network client, API features and experiments.
 */
internal interface DependencyContainer {
    val context: Context

    val componentApi: ComponentApi?

    val analyticsManager: AnalyticsManager

    val analyticsLoggerDelegate: AnalyticsLoggerDelegate get() = analyticsManager

    val configManager: ConfigManager

    /**
     * The configuration file in use, or null before one was loaded.
     */
    val configFile: ConfigFile? get() = configManager.getData() as ConfigFile?

    val configurationProvider: ConfigurationProvider

    val okHttpClientFactory: OkHttpClientFactory?

    val apiFeaturesManager: FeatureListHandler

    val experimentsManager: ExperimentsManager

    /**
     * The view the component shows in.
     */
    val hostContext: IntegrationViewController?
}
