package asset.update

import assets.BundledFile
import parser.AnalyticsTracker

internal class InitScriptPreconditionsUpdateFailure(
    assetParser: AnalyticsTracker,
    assetName: BundledFile,
) : AssetFileWriter(
    assetParser,
    assetName,
) {

    /**
     * Analytics key reported when writing init script preconditions fails.
     */
    override val failureKey: String = "failedToUpdateInitScriptPreconditions"
}
