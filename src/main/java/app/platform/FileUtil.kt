package app.platform

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import kotlin.io.deleteRecursively

internal object FileUtil {
    /**
     * Obtain Uri for given file provider authority and file path
     *
     * @return content uri to provide access to app files
     */
    fun getFileUri(context: Context, authority: String, file: File): Uri {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, authority, file)
    }

    fun getFileExtension(fileName: String?): String? {
        if (fileName.isNullOrBlank()) {
            return null
        }
        // Keeps only the part after the last dot: "archive.tar.gz" gives "gz", ".bashrc" gives
        // "bashrc", and "README" or "name." give null.
        val extension = fileName.substringAfterLast(".", "")
        return if (extension.isEmpty() || extension == fileName) {
            null
        } else {
            extension
        }
    }

    /**
     * A missing directory is not an error. The Boolean from deleteRecursively is ignored, so a
     * partial delete passes without notice.
     */
    fun clearSharedFiles(context: Context) {
        // Clear the directory used for shared files
        File(context.cacheDir.toString() + "/klarna_mobile_sdk_" + "shared_files").deleteRecursively()
    }

    fun fileExists(file: File): Boolean {
        return file.exists()
    }

    fun isReadable(file: File): Boolean {
        return file.canRead()
    }

    fun getExtensionForMimeType(mimeType: String): String? {
        // Null when MimeTypeMap knows no extension for the type.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }
}
