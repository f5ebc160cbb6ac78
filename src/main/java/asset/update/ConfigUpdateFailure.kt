/*
 * Supplies AssetFileWriter's failure key, logged when writing the asset throws.
 */
package asset.update

import assets.BundledFile
import parser.AssetParser

internal class ConfigUpdateFailure(
    parser: AssetParser,
    assetName: BundledFile,
) : AssetFileWriter(parser, assetName) {

    override val failureKey: String = "failedToUpdateConfig"
}
