package asset.update

import assets.BundledFile
import parser.AssetParser

internal class PaymentsWrapperUpdateFailure(
    parser: AssetParser,
    assetName: BundledFile,
) : AssetFileWriter(parser, assetName) {

    /**
     * Analytics key reported when writing the payments wrapper page fails.
     */
    override val failureKey: String = "failedToUpdateKpWrapper"
}
