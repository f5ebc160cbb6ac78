package asset.update

import assets.BundledFile
import parser.AnalyticsTracker

internal class InitScriptUpdateFailure(
    parser: AnalyticsTracker,
    assetName: BundledFile,
) : AssetFileWriter(parser, assetName) {

    /**
     * Analytics key reported when writing the init script fails.
     */
    override val failureKey: String = "failedToUpdateInitScript"
}
