/*
 * Chooses the analytics base URL string that AnalyticsManager parses. getBaseUrl picks an
 * environment: from the component for the environment-based integration, otherwise staging when
 * the debug config is enabled, otherwise production. Each environment builder passes its own
 * hardcoded URL to getEventRouterUrl, which prefers a URL from the analytics section of the
 * container's config file, narrowed by resource endpoint alternative, environment and region. Any
 * failure yields an empty string.
 */
package analytics

import app.config.Urls
import app.config.findUrls
import app.config.selectAlternativeUrl
import app.utils.WeakDelegate
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import app.config2.ConfigIdentifiers
import config.SdkDebugConfig
import browser.messages.DependencyContainer
import integration.Integration
import logging.error
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal class EndpointResolver(container: DependencyContainer?) {

    private val dependencyContainer by WeakDelegate(container)

    // Only this integration takes the environment from the component;
    // otherwise staging is used when the debug config is enabled, production by default.
    internal fun getBaseUrl(): String {
        // An empty string on any exception leads resolveEndpointUrl to fall back to
        // productionMsdkEndpointsHttpUrl.
        return try {

            val eventRouterUrls = getEventRouterUrls()

            val integration = dependencyContainer?.componentApi?.integration

            if (integration == Integration.EnvironmentBased) {
                // When the component gives no environment, the environment type's default is used.
                val environment = dependencyContainer?.componentApi?.environment
                    ?: KlarnaEnvironment.default
                return buildUrl(environment, eventRouterUrls)
            }

            if (SdkDebugConfig.isDebugEnabled()) {
                return stagingMsdkEndpointsUrlBuilder(eventRouterUrls)
            }

            productionMsdkEndpointsUrlBuilder(eventRouterUrls)
        } catch (e: Throwable) {
            error("Failed to get base url, exception: ${e.message}")
            ""
        }
    }

    /**
     * Every environment other than staging and playground maps to production.
     */
    private fun buildUrl(environment: KlarnaEnvironment, eventRouterUrls: ArrayList<Urls>?): String {
        return when (environment) {
            KlarnaEnvironment.STAGING -> stagingMsdkEndpointsUrlBuilder(eventRouterUrls)
            KlarnaEnvironment.PLAYGROUND -> playgroundMsdkEndpointsUrlBuilder(eventRouterUrls)
            else -> productionMsdkEndpointsUrlBuilder(eventRouterUrls)
        }
    }

    /**
     * Only the EuEventRouter group is searched. The hardcoded URL is returned when the config list
     * is null, that group is absent, no alternative matches, or the match has no endpoint URL. A
     * missing resource endpoint or region uses its default.
     */
    private fun getEventRouterUrl(
        environment: KlarnaEnvironment,
        eventRouterUrls: ArrayList<Urls>?,
        hardcodedUrl: String
    ): String {
        val urlsConfig = eventRouterUrls?.let {
            val alternativeUrlName = (dependencyContainer?.componentApi?.resourceEndpoint
                ?: KlarnaResourceEndpoint.default).alternative

            val environmentIdentifier = environment.configIdentifier

            val regionIdentifier = (dependencyContainer?.componentApi?.region
                ?: KlarnaRegion.default).configIdentifier

            it.findUrls(ConfigIdentifiers.Endpoints.UrlsConfigName.EuEventRouter)?.urls
                ?.selectAlternativeUrl(alternativeUrlName, environmentIdentifier, regionIdentifier)
        }
        val template = urlsConfig?.endpoint

        val url = template
            ?.url
            ?: hardcodedUrl

        return url
    }

    private fun stagingMsdkEndpointsUrlBuilder(eventRouterUrls: ArrayList<Urls>?): String {
        return getEventRouterUrl(
            KlarnaEnvironment.STAGING,
            eventRouterUrls,
            hardcodedUrl = "https://event-router-eu.staging.analytics.example/v1/in-app/inappsdk-android-v2.9.1"
        )
    }

    private fun playgroundMsdkEndpointsUrlBuilder(eventRouterUrls: ArrayList<Urls>?): String {
        return getEventRouterUrl(
            KlarnaEnvironment.PLAYGROUND,
            eventRouterUrls,
            hardcodedUrl = "https://eu.playground.analytics.example/v1/in-app/inappsdk-android-v2.9.1"
        )
    }

    private fun productionMsdkEndpointsUrlBuilder(eventRouterUrls: ArrayList<Urls>?): String {
        return getEventRouterUrl(
            KlarnaEnvironment.PRODUCTION,
            eventRouterUrls,
            hardcodedUrl = "https://eu.analytics.example/v1/in-app/inappsdk-android-v2.9.1"
        )
    }

    /**
     * This value is built fresh on each read from the same string as the production builder's
     * fallback, and it is null only if that string fails to parse.
     */
    val productionMsdkEndpointsHttpUrl: HttpUrl?
        get() {
            val hardcodedUrl = "https://eu.analytics.example/v1/in-app/inappsdk-android-v2.9.1"
            val builder = hardcodedUrl.toHttpUrlOrNull()?.newBuilder()
            return builder?.build()
        }

    /**
     * Returns null when the container, config file, configuration or analytics section is absent,
     * which sends every builder to its hardcoded URL.
     */
    private fun getEventRouterUrls(): ArrayList<Urls>? {
        return dependencyContainer
            ?.configFile
            ?.configuration
            ?.analytics
    }
}
