/*
 * Records the result of comparing a bundled asset with its cached copy. It reports the asset path,
 * the lastModified value of each precondition, and whether the contents matched, with that flag
 * stored as a string.
 */
package bridge.payload

import assets.BundledFile
import assets.Precondition

internal data class AssetValidationPayload(
    val assetName: BundledFile,
    val newPrecondition: Precondition?,
    val cachedPrecondition: Precondition?,
    val sameContents: Boolean,
) : Payload {
    override fun toMap(): Map<String, Any?> =
        mutableMapOf(
            "assetName" to assetName.path,
            "newPrecondition" to newPrecondition?.lastModified,
            "cachedPrecondition" to cachedPrecondition?.lastModified,
            "sameContents" to sameContents.toString(),
        )

    override val type: String = "assetValidation"
}
