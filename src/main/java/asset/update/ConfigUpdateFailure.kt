package asset.update

import assets.BundledFile
import parser.AnalyticsTracker

internal class ConfigUpdateFailure(
    parser: AnalyticsTracker,
    assetName: BundledFile,
) : AssetFileWriter(parser, assetName) {

    /**
     * Analytics key reported when writing the config asset fails.
     */
    override val failureKey: String = "failedToUpdateConfig"
}
