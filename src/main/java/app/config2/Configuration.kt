/*
 * Serializable configuration that groups optional SDK versions, URL lists, toggle sets, overrides
 * and text items.
 */
package app.config2

import app.config.DebugToggles
import app.config.FeatureToggles
import app.config.SdkVersions
import app.config.TextItem
import app.config.Urls
import app.config.ConfigOverride
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the input decodes as null rather than an
 * empty list.
 */
@Serializable
internal data class Configuration(
    val sdkVersions: SdkVersions? = null,
    val assets: ArrayList<Urls>? = null,
    val analytics: ArrayList<Urls>? = null,
    val apis: ArrayList<Urls>? = null,
    val featureToggles: FeatureToggles? = null,
    val debugToggles: DebugToggles? = null,
    val overrides: ArrayList<ConfigOverride?>? = null,
    val texts: ArrayList<TextItem>? = null
) {
    companion object;
}
