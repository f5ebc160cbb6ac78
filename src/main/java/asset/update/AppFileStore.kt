package asset.update

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import java.io.File
import java.io.IOException

internal object AppFileStore {
    /**
     * Returns null when no application is registered. Otherwise the file sits in the app's
     * internal files directory.
     */
    fun getFile(fileName: String): File? =
        KlarnaMobileSDKCommon.application?.applicationContext?.let { File(it.filesDir, fileName) }

    /**
     * Writes a ByteArray to a file

     * @param content Data source
     *
     * @throws IOException in case of failure
     * @return true if the data was successfully written to a file, false otherwise
     */
    @Synchronized
    @Throws(IOException::class)
    fun writeBytes(file: File?, content: ByteArray): Boolean {
        if (file != null) {
            file.writeBytes(content)
            return true
        }
        return false
    }

    /**
     * Writes a String to a file

     * @param content Data source
     *
     *
     *
     * @throws IOException in case of failure
     * @return true if the data was successfully written to a file, false otherwise
     */
    @Synchronized
    @Throws(IOException::class)
    fun writeText(file: File?, content: String): Boolean {
        if (file != null) {
            file.writeText(content)
            return true
        }
        return false
    }
}
