package app.config

import kotlinx.serialization.Serializable

/**
 * An override condition on the operating system and its version.
 */
@Serializable
data class OsOverride(val name: String? = null, val version: VersionRange? = null)

/**
 * An override condition on the SDK's platform and version.
 */
@Serializable
data class SdkOverride(val os: String? = null, val version: VersionRange? = null)

/**
 * The SDK version the configuration names for a platform.
 */
@Serializable
internal data class SdkVersion(val version: String? = null)

/**
 * A currency and country pair payments are supported for.
 */
@Serializable
data class CurrencyCountryCombo(val currency: String? = null, val country: String? = null)

/**
 * A text of the configuration in one language and region; [default] marks the fallback.
 */
@Serializable
internal data class Localization(
    val language: String? = null,
    val region: String? = null,
    val default: Boolean? = null,
    val value: String? = null,
)
