/*
 * Writes an asset's text source into a file named by the asset's path under the app's files
 * directory and reports whether the write happened. writeAssetFrom takes the source out of an
 * AssetData and passes it to writeAsset. Any throwable is caught, logged, and sent as an analytics
 * event named by the subclass's failureKey, so callers only ever get true or false.
 */
package asset.update

import analyticsevents.LogEventMapper
import assets.AssetData
import assets.BundledFile
import analytics.AnalyticsLoggerDelegate
import logging.error
import parser.AssetParser

internal abstract class AssetFileWriter(
    val assetParser: AssetParser,
    val assetName: BundledFile
) {

    fun writeAsset(source: String?, analyticsLoggerDelegate: AnalyticsLoggerDelegate?): Boolean {
        try {
            if (source != null) {
                val file = AppFileStore.getFile(assetName.path)
                // A null file means there is no application or application context, so the method
                // returns false without logging anything.
                if (file != null) {
                    return AppFileStore.writeText(file, source)
                }
            }
        } catch (t: Throwable) {
            error("Failed to write ${assetName.path} to file, error: ${t.message}")
            analyticsLoggerDelegate?.log(
                LogEventMapper.eventWithMessage(name = failureKey,
                    message = "Failed to update ${assetName.path} file, error: ${t.message}"
                )
            )
        }
        return false
    }

    fun writeAssetFrom(config: AssetData?, analyticsLoggerDelegate: AnalyticsLoggerDelegate?): Boolean {
        val source = config?.source
        return writeAsset(source, analyticsLoggerDelegate)
    }

    abstract val failureKey: String
}
