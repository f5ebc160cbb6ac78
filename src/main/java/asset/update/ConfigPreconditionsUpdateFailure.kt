package asset.update

import assets.BundledFile
import parser.AnalyticsTracker

internal class ConfigPreconditionsUpdateFailure(
    assetParser: AnalyticsTracker,
    assetName: BundledFile,
) : AssetFileWriter(assetParser, assetName) {

    /**
     * Analytics key reported when writing config preconditions fails.
     */
    override val failureKey: String = "failedToUpdateConfigPreconditions"
}
