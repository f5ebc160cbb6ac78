/*
 * Pairs a loaded asset's data, of any type, with an optional source string.
 */
package assets

data class AssetData(
    val data: Any?,
    val source: String?
)
