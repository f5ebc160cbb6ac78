/*
 * Serializable analytics settings holding an optional log level, which stays null when absent.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.AnalyticsFeature")
data class AnalyticsFeature(val logLevel: LogLevel? = null)
