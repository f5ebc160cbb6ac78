/*
 * Supplies AssetFileWriter's failure key, the event logged when writing the asset throws.
 */
package asset.update

import assets.BundledFile
import parser.AssetParser

internal class MessageBridgeUpdateFailure(
    parser: AssetParser,
    assetName: BundledFile,
) : AssetFileWriter(parser, assetName) {

    override val failureKey: String = "failedToUpdateMessageBridge"
}
