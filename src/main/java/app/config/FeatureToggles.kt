package app.config

import kotlinx.serialization.Serializable

/**
 * The feature settings of the configuration file.
 */
@Serializable
data class FeatureToggles(
    val analytics: AnalyticsFeature? = null,
    val authenticationBrowser: AuthenticationBrowserFeature? = null,
    val canMakePayment: CanMakePaymentFeature? = null,
)
