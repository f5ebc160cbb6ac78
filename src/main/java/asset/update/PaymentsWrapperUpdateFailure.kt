package asset.update

import assets.BundledFile
import parser.AnalyticsTracker

internal class PaymentsWrapperUpdateFailure(
    parser: AnalyticsTracker,
    assetName: BundledFile,
) : AssetFileWriter(parser, assetName) {

    /**
     * Analytics key reported when writing the payments wrapper page fails.
     */
    override val failureKey: String = "failedToUpdateKpWrapper"
}
