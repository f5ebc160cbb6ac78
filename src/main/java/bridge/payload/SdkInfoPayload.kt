/*
 * Describes the SDK build, its integration and its feature lists as payload type "sdk". create
 * fills the build fields with fixed literals, takes the deprecation flag from the integration, the
 * required features from FeatureFlags and the names of the given API features. toMap reduces
 * everything to strings, writing both lists as JSON array text.
 */
package bridge.payload

import app.core.FeatureFlags
import app.utils.toJsonArray
import core.features.ApiFeature
import integration.Integration

/**
 * Information about the SDK build, its integration and enabled features.
 * It collects feature set within [featureSet].
 */
data class SdkInfoPayload(
    val packageName: String,
    val version: String,
    val buildNumber: String,
    val buildDate: String,
    var integration: Integration?,
    var deprecated: Boolean?,
    val featureSet: List<*>,
    val apiFeatures: List<String>?
) : Payload {

    override val type: String = "sdk"

    override fun toMap() : MutableMap<String, String?> {
        // Only the integration's session name is sent; a null integration or sessionInfo yields a
        // null entry.
        val integrationName = integration?.sessionInfo?.name

        return mutableMapOf(
            "packageName" to packageName,
            "version" to version,
            "buildNumber" to buildNumber,
            "buildDate" to buildDate,
            "integration" to integrationName,
            "deprecated" to deprecated?.toString(),
            "featureset" to featureSet.toJsonArray().toString(),
            "apiFeatures" to apiFeatures?.toJsonArray()?.toString()
        )
    }

    companion object {
        /**
         * deprecated is copied once here, so assigning a new integration later does not update it.
         */
        fun create(
            integration: Integration?,
            apiFeatures: Collection<ApiFeature>?
        ) = SdkInfoPayload(
            packageName = "com.selviren.mobile.sdk",
            version = "2.9.1",
            buildNumber = "99",
            buildDate = "2025-10-22 14:56:29",
            integration = integration,
            deprecated = integration?.deprecated,
            featureSet = FeatureFlags.getRequiredFeatures(),
            apiFeatures = apiFeatures?.map { it.name }?.distinct()
        )
    }
}
