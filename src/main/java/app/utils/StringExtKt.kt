/*
 * String helpers that map case with a fixed English locale, drop one trailing character, and mask
 * sensitive text with asterisks.
 */
package app.utils

import java.util.Locale

internal fun String.capitalizeEnglish(): String {
    // Locale.ENGLISH keeps the result the same on every device locale, for example on a Turkish
    // locale where i would otherwise map to a dotted capital.
    return this.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ENGLISH) else it.toString() }
}

internal fun String.removeTrailingChar(char: Char): String {
    // Only one character is dropped: "a//".removeTrailingChar('/') gives "a/".
    return if (this.lastOrNull() == char) return this.dropLast(1) else this
}

internal fun String?.masked(): String {
    // Null or blank input gives "", and anything else gives the fixed "***", which hides the
    // length.
    return if (this.isNullOrBlank()) "" else "***"
}

internal fun String.maskSensitive(sensitiveContent: String): String {
    val replacement = sensitiveContent.masked()

    // Every occurrence is replaced: "token=abc".maskSensitive("abc") gives "token=***".
    return this.replace(sensitiveContent, replacement)
}

/**
 * Removes every occurrence of the given substring, wherever it appears.
 */
internal fun String.fastRemove(char: String): String {
    return this.replace(char, "")
}

internal fun String.toLowerEnglish(): String {
    return this.lowercase(Locale.ENGLISH)
}

internal fun String.toUpperEnglish(): String {
    return this.uppercase(Locale.ENGLISH)
}

/**
 * The form names are compared in: trimmed and lower case.
 */
internal fun String.normalize(): String = trim().toLowerEnglish()
