/*
 * Supplies AssetFileWriter's failure key, the analytics event name logged when writing this asset
 * throws.
 */
package asset.update

import assets.BundledFile
import parser.AssetParser

internal class InitScriptPreconditionsUpdateFailure(
    assetParser: AssetParser,
    assetName: BundledFile,
) : AssetFileWriter(
    assetParser,
    assetName,
) {

    override val failureKey: String = "failedToUpdateInitScriptPreconditions"
}
