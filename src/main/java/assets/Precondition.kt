package assets

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fixed serial names keep the class name and JSON key stable across Kotlin renames.
 */
@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.assets.base.Precondition")
internal data class Precondition(
    @SerialName("Last-Modified") val lastModified: String
) {

    /**
     * Parses [lastModified], the value of the `Last-Modified` field, into a [Date]
     * using the date format "EEE, dd MMM yyyy HH:mm:ss zzz" and [Locale.ENGLISH].
     *
     * Catches [Throwable], so a value that can't be parsed yields `null` instead of an exception.
     *
     * @return The parsed [Date], or `null` if parsing fails.
     */
    fun getLastModifiedDate(): Date? =
        runCatching {
            // Locale.ENGLISH lets day and month names parse on any device locale.
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(lastModified)
        }.getOrNull()

}
