/*
 * Serializable root pairing metadata with configuration, which is stored under the serialized key
 * "config".
 */
package app.config2

import app.config.TextItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConfigFile(
    val meta: Meta,
    @SerialName("config")
    val configuration: Configuration
) {
    companion object;

    /**
     * Returns the first text whose name matches exactly, or null when texts is absent or
     * unmatched.
     */
    fun findText(name: String): TextItem? {
        return configuration.texts?.find { it.name == name }
    }
}
