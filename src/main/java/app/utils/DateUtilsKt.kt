/*
 * Formats and parses timestamps in a fixed UTC pattern with milliseconds, and checks whether a
 * Date lies before the current time.
 */
package app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
 * callers.
 */
internal fun createUtcFormatter(): SimpleDateFormat {
    val format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    return SimpleDateFormat(format, Locale.ENGLISH).apply { // "Z" is quoted, so the time zone is fixed to UTC below.
        timeZone = TimeZone.getTimeZone("UTC")
    }
}

internal fun Date.isPast(): Boolean {
    val timeNow = System.currentTimeMillis()

    return this.time < timeNow
}

internal fun String.parseUtcDate(): Date? {
    // Text that does not match the pattern, for example text without the .SSS milliseconds, yields
    // null instead of throwing.
    return runCatching {

        createUtcFormatter().parse(this)
    }.getOrNull()
}

internal fun Date.formatUtcDate(): String {

    return createUtcFormatter().format(this)

}
