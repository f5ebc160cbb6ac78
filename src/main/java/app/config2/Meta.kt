/*
 * Serializable version and schema strings; either is null when absent.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class Meta(
    val version: String? = null,
    val schema: String? = null
) {
    companion object;
}
