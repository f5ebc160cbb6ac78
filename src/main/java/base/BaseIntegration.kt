package base

import analytics.AnalyticsManager
import android.content.Context
import browser.messages.DependencyContainer
import core.config.ConfigManager
import core.features.FeatureListHandler
import experiment.ExperimentsManager
import integration.ComponentApi
import network.client.LazyHttpClient
import network.client.OkHttpClientFactory
import views.IntegrationViewController

/**
 * The [DependencyContainer] of an integration: its component settings and the view it shows in,
 * with the services created on first use.
 */
internal abstract class BaseIntegration(
    integrationComponent: ComponentApi,
    dependencyController: IntegrationViewController,
) : DependencyContainer {

    override val componentApi: ComponentApi = integrationComponent

    override val hostContext: IntegrationViewController = dependencyController

    override val context: Context get() = hostContext.context

    override val analyticsManager: AnalyticsManager by lazy { AnalyticsManager(this) }

    override val configManager: ConfigManager by lazy { ConfigManager.getOrCreate(this) }

    override val okHttpClientFactory: OkHttpClientFactory by lazy {
        LazyHttpClient(componentApi.integration, componentApi.sessionId.orEmpty())
    }

    override val apiFeaturesManager: FeatureListHandler by lazy { FeatureListHandler(analyticsLoggerDelegate) }

    override val experimentsManager: ExperimentsManager by lazy { ExperimentsManager() }
}
