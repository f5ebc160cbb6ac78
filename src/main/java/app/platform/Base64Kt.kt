/*
 * Converts between strings, byte arrays and Base64 text with Android's Base64 class. Failures are
 * logged and return null or an empty string instead of throwing.
 */
package app.platform

import android.util.Base64
import logging.error
import java.nio.charset.Charset

/**
 * Decodes without line wrapping and builds the string with the platform default charset. Malformed
 * input is logged together with the input text and yields null.
 */
internal fun String.decodeBase64String(): String? {
    return try {
        String(decodeBase64Bytes(), Charset.defaultCharset()
        )
    } catch (error: Throwable) {
        error(StringBuilder("Failed to decode string \"").append(this).append("\" to string with exception: ").append(error.message).toString())
        null
    }
}

internal fun String.decodeBase64Bytes(): ByteArray {
    return Base64.decode(this, Base64.NO_WRAP)
}

/**
 * Encodes the string's UTF-8 bytes on one line. On error it logs and returns an empty string.
 */
internal fun String.encodeBase64String(): String {
    return try {
        Base64.encodeToString(this.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    } catch (error: Throwable) {
        error(StringBuilder("Failed to encode string \"").append(this).append("\" with exception: ").append(error.message).toString())
        ""
    }
}

/**
 * URL_SAFE alone still wraps lines and adds a trailing newline, so the '=' padding is removed and
 * trim drops that newline. For example, 4 bytes encode to 8 characters ending in "==", which
 * leaves 6.
 */
internal fun ByteArray.encodeBase64NoPadding(): String {
    return try {
        Base64.encodeToString(this, Base64.URL_SAFE).replace(
            oldValue = "=",
            newValue = "").trim()
    } catch (error: Throwable) {
        error("Failed to encode byte array with exception: ${error.message}")
        ""
    }
}
