package app.bridge.handlers

import android.app.Application
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import bridge.message.BridgeMessage
import browser.messages.CoroutineDispatchers
import app.core.MainController
import app.core.NativeFunctionHandler
import app.platform.FileUtil
import app.platform.IntentResolver
import app.platform.decodeBase64Bytes
import app.utils.DataUri
import app.utils.WeakDelegate
import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import asset.update.AppFileStore
import bridge.payload.ShareFilePayload
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import java.io.File
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.error

// The FileProvider authority suffix, appended to the application's package name.
private const val SHARE_FILE_PROVIDER = "klarna.fileprovider.share"
private const val KLARNA_CACHE_SHARED_FOLDER = "klarna_mobile_sdk_shared_files"

/**
 * The handler uses a cache folder for sharing files with other apps via FileProvider.
 */
internal class ShareFileHandler(
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?
) : NativeFunctionHandler, CoroutineScope {

    /**
     * Constructing a handler deletes every file left in the shared folder by earlier shares.
     * Nothing is cleared when no application is available yet.
     */
    init {
        KlarnaMobileSDKCommon.application?.let {
            FileUtil.clearSharedFiles(it)
        }
    }

    /**
     * The getter builds a new SupervisorJob on each access, so each launched share runs under its
     * own job. One failing share cancels no other, and no single job cancels them all.
     */
    override val coroutineContext: CoroutineContext
        get() = CoroutineDispatchers.default() + SupervisorJob()

    /**
     * Held weakly, so the logger may be gone at any point. Every use goes through a safe call and
     * silently skips logging when it is null.
     */
    private val analyticsLoggerDelegate by WeakDelegate(analyticsLoggerDelegate)

    override fun canHandle(message: BridgeMessage): Boolean = message.action == "shareFile"

    override fun handleMessage(message: BridgeMessage, nativeFunctionsController: MainController) {
        when (message.action) {
            "shareFile" -> shareFile(message, nativeFunctionsController)
        }
    }

    /**
     * Resolves the backing temporary file for a given data URI.
     *
     * @param context A context that should be used to get the cache folder directory on the app's internal storage.
     * @param fileName The sanitized name of the file (can be `null`).
     * @param dataUri The parsed data URI containing MIME type and extension information.
     * @return The File object representing the backing file to be used for sharing.
     */
    private fun resolveFile(context: Context, fileName: String?, dataUri: DataUri): File {
        // Files are written only under this cache subfolder. If mkdirs fails, the later write
        // throws, and getFileUri catches and reports it.
        val sharedFilesDir = File(context.cacheDir.toString() + "/" + KLARNA_CACHE_SHARED_FOLDER)
        sharedFilesDir.mkdirs()

        // sanitizeFileName gives the same result for a name it already accepted, so sanitizing
        // again here is harmless. A rejected or blank name becomes a random "file_<uuid>" name.
        var safeFileName = sanitizeFileName(fileName)
        if (safeFileName.isNullOrBlank()) {
            // Fall back to a random file name.
            safeFileName = "file_${UUID.randomUUID()}"
        }

        // Append a file extension to the file name if it's missing
        if (FileUtil.getFileExtension(safeFileName) == null) {
            // An extension is added only when the name has none. If the MIME type maps to no
            // extension, the name stays without one.
            FileUtil.getExtensionForMimeType(dataUri.mimeType)
                ?.takeIf { it.isNotBlank() }
                ?.let { extension ->
                    safeFileName = "$safeFileName.$extension"
                }
        }

        // The sanitized name never contains '/', '\\' or "..", so the file always resolves
        // directly inside sharedFilesDir.
        return File(sharedFilesDir.path, safeFileName)
    }

    /**
     * Builds an implicit share intent for a file with a given data URI.
     *
     * Saves the given `DataUri` to a file with target directory (based on [KLARNA_CACHE_SHARED_FOLDER] constant) and returns an
     * implicit intent to share the file.
     *
     * @param fileName The name of the file being shared.
     * @param dataUri The parsed data URI of the file being shared.
     * @return The share intent for a file with a given data URI.
     */
    suspend fun buildShareIntent(
        fileName: String?,
        dataUri: DataUri,
        dataUriString: String?
    ): Intent? {
        // A null URI means the failure was already reported by getFileUri, so no intent is built.
        return getFileUri(fileName, dataUri, dataUriString)?.let { fileUri ->
            Intent().apply {
                action = Intent.ACTION_SEND
                type = dataUri.mimeType
                putExtra(Intent.EXTRA_STREAM, fileUri)
                // Lets the receiving app open the content URI without holding its own permission
                // on the provider.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The clip data carries the file URI as well.
                clipData = ClipData.newRawUri(fileName, fileUri)
            }
        }
    }

    /**
     * Retrieves a content URI from a file for a given data URI.
     *
     * Saves the given `DataUri` to a file with target directory (based on [KLARNA_CACHE_SHARED_FOLDER] constant) and returns the content URI from that file.
     *
     * @param fileName The name of the file being shared.
     * @param dataUri The parsed data URI of the file being shared.
     * @param dataUriString The input data URI of the file being shared.
     * @return The content URI from a file for a given data URI.
     */
    suspend fun getFileUri(
        fileName: String?,
        dataUri: DataUri,
        dataUriString: String?
    ): Uri? {
        // Empty data content is reported and no file gets created.
        if (dataUri.data.isEmpty()) {
            reportShareError(
                message = "Didn't create the file URI. The data content is empty.",
                fileName,
                dataUri,
                dataUriString
            )
            // Empty data ends here, so no file is written for it.
            return null
        }

        // Move the file saving operation to the default dispatcher.
        return withContext(CoroutineDispatchers.default()) {
            // Without an application, the elvis branch reports the error and the block falls
            // through to null.
            KlarnaMobileSDKCommon.application?.let { application: Application ->
                try {
                    val file = resolveFile(application, fileName, dataUri)

                    // Map input data based on its value encoding type.
                    val stringContent =
                        if (dataUri.isBase64) dataUri.data.decodeBase64Bytes() else dataUri.data.toByteArray()
                    // Base64 decoding and write errors both throw here and are reported by the
                    // catch below.
                    AppFileStore.writeBytes(file, stringContent)
                    // Return an URI for the file.
                    if (FileUtil.fileExists(file) && FileUtil.isReadable(file)) {
                        // Example: package "com.example.app" gives
                        // "com.example.app.klarna.fileprovider.share". FileProvider only serves
                        // the file if this matches a declared provider authority.
                        val sharedAuthority = "${application.applicationContext.packageName}.$SHARE_FILE_PROVIDER"
                        // This is the only path that yields a non-null URI.
                        return@withContext FileUtil.getFileUri(application, sharedAuthority, file)
                    } else if (!FileUtil.fileExists(file)) {
                        reportShareError(
                            "Failed to get the file URI. The file doesn't exist in the path.",
                            fileName,
                            dataUri,
                            dataUriString
                        )
                    } else if (!FileUtil.isReadable(file)) {
                        reportShareError(
                            "Failed to read the file URI. The file is not readable in the path.",
                            fileName,
                            dataUri,
                            dataUriString
                        )
                    }
                } catch (throwable: Throwable) {
                    // Catches Throwable, so decode and I/O failures become a null result instead
                    // of failing the coroutine.
                    reportShareError(
                        "Failed to get the file URI. Error: ${throwable.message}",
                        fileName,
                        dataUri,
                        dataUriString
                    )
                }
            } ?: reportShareError(
                "Missing application to get the file URI to share.",
                fileName,
                dataUri,
                dataUriString
            )
            // Every failure path above ends here, so callers only see null. The details go to the
            // log and analytics.
            null
        }
    }

    /**
     * Handle share errors by writing error logs and reporting share error analytics events.
     */
    fun reportShareError(
        message: String,
        fileName: String?,
        dataUri: DataUri?,
        dataUriString: String?
    ) {
        error(message)

        // Send an event to the analytics pipeline
        analyticsLoggerDelegate?.log(
            LogEventMapper.eventWithMessage("shareFileError", message)
                .addPayload(
                    ShareFilePayload.create(
                        fileName,
                        dataUri,
                        dataUriString
                    )
                )
        )
    }

    /**
     * Sends the result of the operation with `MainController.sendMessage`.
     */
    fun sendShareResponse(
        message: BridgeMessage,
        nativeFunctionsController: MainController,
        fileName: String?,
        dataUri: DataUri?,
        dataUriString: String?,
        success: Boolean
    ) {
        // The reply swaps sender and target and keeps the request id, so the sender can match the
        // response. "success" is sent as the string "true" or "false".
        // Send a bridge message with the response
        nativeFunctionsController.sendMessage(
            BridgeMessage(
                action = "shareFileResponse",
                sender = nativeFunctionsController.nativeName,
                receiver = message.sender,
                messageId = message.messageId,
                params = mapOf("success" to "$success")
            )
        )

        // Send an event to the analytics pipeline
        if (success) {
            // Only success is logged here. Failures are logged by reportShareError at each call
            // site.
            analyticsLoggerDelegate?.log(
                LogEventMapper
                    .fromEvent(EventType.SHARE_FILE_SUCCESS)
                    .addPayload(
                        ShareFilePayload.create(
                            fileName,
                            dataUri,
                            dataUriString
                        )
                    )
            )
        }
    }

    /**
     * Sanitizes the file name before using for target filename or returns null if invalid.
     */
    fun sanitizeFileName(name: String?): String? {
        val trimmed = name?.trim()
        if (trimmed.isNullOrEmpty()) return null
        // Any ".." is rejected, even inside a name like "a..b", as is any path separator.
        if (trimmed.contains('/') || trimmed.contains('\\') || trimmed == "." || trimmed == ".." || trimmed.contains("..") ) return null

        // Each run of whitespace collapses to a single underscore. Example: "my  report.pdf"
        // becomes "my_report.pdf".
        val noSpaces = trimmed.replace(Regex("\\s+"), "_")

        // This check runs after trimming and replacement. ".hidden" and "name." are rejected.
        if (noSpaces.first() == '.' || noSpaces.last() == '.') return null

        // Disallow non-ASCII and disallowed characters
        if (!noSpaces.matches(Regex("^[A-Za-z0-9._-]+$"))) return null

        // Non-ASCII names such as "résumé.pdf" already failed the pattern above. They are returned
        // as null, not altered.
        return noSpaces
    }

    /**
     * High level handler for the shareFile bridge message.
     * Launched from [handleMessage].
     */
    fun shareFile(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        // An invalid name becomes null. Sharing still proceeds with a generated name, and the clip
        // label is then null.
        val fileName = sanitizeFileName(message.params["fileName"])
        val dataUriString = message.params["dataUri"]
        val dataUri = DataUri.parse(dataUriString)

        // Send an event to the analytics pipeline to signal a share file request.
        analyticsLoggerDelegate?.log(
            LogEventMapper
                .fromEvent(EventType.SHARE_FILE)
                .addPayload(
                    ShareFilePayload.create(
                        fileName,
                        dataUri,
                        dataUriString
                    )
                )
        )

        // Check if the data URI is not null after it was parsed from the string and launch the share.
        if (dataUri != null) {
            // Runs asynchronously on the default dispatcher, so handleMessage returns before the
            // file is written or shared.
            launch {
                val shareIntent = buildShareIntent(fileName, dataUri, dataUriString)
                if (shareIntent != null) {
                    KlarnaMobileSDKCommon.application?.let { application: Application ->
                        withContext(CoroutineDispatchers.io()) {
                            // The chooser is started only if some activity can take the share
                            // intent. Otherwise the response is false.
                            val canStart = IntentResolver.isIntentResolvable(application, shareIntent)
                            if (canStart) {
                                // Starting an activity from the application context needs a new task.
                                val intent = Intent.createChooser(shareIntent, null).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                // Try to start the matching activity for the intent.
                                // Report failure if an exception occurs while starting an activity.
                                val started = IntentResolver.tryStartActivity(application, intent, analyticsLoggerDelegate)

                                // Send response success or error
                                sendShareResponse(
                                    message,
                                    nativeFunctionsController,
                                    fileName,
                                    dataUri,
                                    dataUriString,
                                    started
                                )
                            } else {
                                sendShareResponse(
                                    message,
                                    nativeFunctionsController,
                                    fileName,
                                    dataUri,
                                    dataUriString,
                                    false
                                )
                                // The response goes out before the error is reported, so the
                                // logger being gone never delays the reply.
                                reportShareError(
                                    "Couldn't find any activities on the device to handle the file we were trying to share.",
                                    fileName,
                                    dataUri,
                                    dataUriString
                                )
                                // act as noop - don't send an `Intent`
                            }
                        }
                    } ?: run {
                        sendShareResponse(
                            message,
                            nativeFunctionsController,
                            fileName,
                            dataUri,
                            dataUriString,
                            false
                        )
                        // Send an error analytics event if could not get reference to `Application`
                        reportShareError(
                            "Missing application while trying to share a file.",
                            fileName,
                            dataUri,
                            dataUriString
                        )
                    }
                } else {
                    sendShareResponse(
                        message,
                        nativeFunctionsController,
                        fileName,
                        dataUri,
                        dataUriString,
                        false
                    )
                    // Don't send error analytics for this scenario. Error details are already reported from `getFileUri()`.
                    // In case `dataUri` exists but `getFileUri()` returns `null`.
                }
            }
        } else {
            // Send an error analytics event if the data uri is missing
            reportShareError("Failed to parse the Data URI.", fileName, null, dataUriString)
            // Sent with a null DataUri, because parsing produced none. Only the raw string is
            // passed on.
            sendShareResponse(
                message,
                nativeFunctionsController,
                fileName,
                null,
                dataUriString,
                false
            )
        }
    }
}
