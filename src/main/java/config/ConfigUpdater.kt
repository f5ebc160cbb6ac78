package config

import analytics.AnalyticsLoggerDelegate
import analyticsevents.LogEventMapper
import app.utils.JsonHolder
import asset.update.AppFileStore
import assets.AssetData
import assets.BundledFile
import assets.Precondition
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import logging.error
import network.client.OkHttpClientFactory
import parser.AssetParser
import okhttp3.Request

/**
 * Gets one asset of the SDK: [fetchAsset] downloads it from [url] unless the copy stored with its
 * preconditions (Last-Modified) is still current; [readAsset] reads the stored copy, else the copy
 * bundled in the app's assets.
 */
internal open class ConfigUpdater(
    private val parser: AssetParser,
    private val bundledFile: BundledFile,
) {
    /**
     * Where the asset is downloaded from; nothing is downloaded while it is null.
     */
    var url: String? = null

    private val preconditionsPath: String = bundledFile.path.substringBeforeLast('.') + ".preconditions"

    fun fetchAsset(analyticsLoggerDelegate: AnalyticsLoggerDelegate?): AssetData? {
        val url = url ?: return null
        return try {
            val request = Request.Builder().url(url)
            readPreconditions()?.let { request.header("If-Modified-Since", it.lastModified) }
            OkHttpClientFactory.createClient(null, null).newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) return null
                val source = response.body.string()
                val asset = AssetData(parser.parse(source), source)
                response.header("Last-Modified")?.let { writePreconditions(Precondition(it)) }
                asset
            }
        } catch (t: Throwable) {
            error("Failed to fetch ${bundledFile.path}, error: ${t.message}")
            analyticsLoggerDelegate?.log(
                LogEventMapper.eventWithMessage("failedToFetchAsset", "Failed to fetch ${bundledFile.path}, error: ${t.message}")
            )
            null
        }
    }

    fun readAsset(analyticsLoggerDelegate: AnalyticsLoggerDelegate?): AssetData? {
        return try {
            val source = AppFileStore.getFile(bundledFile.path)?.takeIf { it.isFile }?.readText()
                ?: KlarnaMobileSDKCommon.application?.assets?.open(bundledFile.path)?.bufferedReader()?.use { it.readText() }
                ?: return null
            AssetData(parser.parse(source), source)
        } catch (t: Throwable) {
            error("Failed to read ${bundledFile.path}, error: ${t.message}")
            null
        }
    }

    private fun readPreconditions(): Precondition? = runCatching {
        val file = AppFileStore.getFile(preconditionsPath)?.takeIf { it.isFile } ?: return null
        JsonHolder.json.decodeFromString(Precondition.serializer(), file.readText())
    }.getOrNull()

    private fun writePreconditions(precondition: Precondition) {
        AppFileStore.writeText(
            AppFileStore.getFile(preconditionsPath),
            JsonHolder.json.encodeToString(Precondition.serializer(), precondition)
        )
    }
}
