package app.config2

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint

/**
 * The names the SDK's configuration file uses for environments, regions, resource endpoints and
 * URL lists, and where the configuration itself is fetched from.
 */
object ConfigIdentifiers {

    enum class EnvironmentConfigIdentifier(val configName: String) {
        DEMO("demo"),
        PRODUCTION("production"),
        STAGING("staging"),
        PLAYGROUND("playground"),
    }

    enum class RegionConfigIdentifier(val configName: String) {
        EU("eu"),
        NA("na"),
        OC("oc"),
    }

    enum class ResourceEndpointConfigIdentifier(val configName: String) {
        ALTERNATIVE_1("alternative-1"),
        ALTERNATIVE_2("alternative-2"),
    }

    class UrlConfigIdentifier(val configName: String)

    class ServiceConfigIdentifier(val configName: String)

    object Ids {
        object AlternativeUrls {
            val SIGN_IN_IDP = UrlConfigIdentifier("sign-in-idp")
        }
    }

    object ResourceIdentifiers {
        object ResourceIdentifier {
            val EXPRESS_BUTTON = UrlConfigIdentifier("express-button")
        }
    }

    object ConfigType {
        val DEFAULT = UrlConfigIdentifier("payments-wrapper")
    }

    object Endpoints {
        object UrlsConfigName {
            val EuEventRouter = UrlConfigIdentifier("eu-event-router")
        }
    }

    /**
     * System property that points the SDK's CDN (its configuration and scripts) at another host,
     * such as a server on this machine in runs and tests.
     */
    const val CDN_URL_PROPERTY = "msdk.cdn.url"

    private const val CDN_URL = "https://cdn.example/mobile-sdk"

    fun defaultEnvironment(): EnvironmentConfigIdentifier = KlarnaEnvironment.default.configIdentifier

    fun defaultRegion(): RegionConfigIdentifier = KlarnaRegion.default.configIdentifier

    fun defaultResourceEndpoint(): ResourceEndpointConfigIdentifier = KlarnaResourceEndpoint.default.alternative

    /**
     * URL of the configuration file of the given resource endpoint.
     */
    fun configUrl(alternative: ResourceEndpointConfigIdentifier): String =
        "${System.getProperty(CDN_URL_PROPERTY) ?: CDN_URL}/config/v1/${alternative.configName}/config.json"
}
