package asset.update

import assets.BundledFile
import parser.AnalyticsTracker

internal class MessageBridgeUpdateFailure(
    parser: AnalyticsTracker,
    assetName: BundledFile,
) : AssetFileWriter(parser, assetName) {

    /**
     * Analytics key reported when writing the message bridge fails.
     */
    override val failureKey: String = "failedToUpdateMessageBridge"
}
