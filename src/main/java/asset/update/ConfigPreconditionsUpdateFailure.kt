/*
 * Supplies AssetFileWriter's failure key, the event name logged when writing this asset throws.
 */
package asset.update

import assets.BundledFile
import parser.AssetParser

internal class ConfigPreconditionsUpdateFailure(
    assetParser: AssetParser,
    assetName: BundledFile,
) : AssetFileWriter(assetParser, assetName) {

    override val failureKey: String = "failedToUpdateConfigPreconditions"
}
