package asset.update

import assets.BundledFile
import parser.AnalyticsTracker

internal class MessageBridgePreconditionsUpdateFailure(
    assetParser: AnalyticsTracker,
    assetName: BundledFile,
) : AssetFileWriter(assetParser, assetName) {

    /**
     * Analytics key reported when writing message bridge preconditions fails.
     */
    override val failureKey: String = "failedToUpdateMessageBridgePreconditions"
}
