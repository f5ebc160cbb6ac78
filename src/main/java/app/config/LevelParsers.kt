package app.config

import access.AccessLevel
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel

/**
 * Reads the console levels the configuration file names; an unknown name gives the default.
 */
internal object LevelParsers {
    fun parseLoggingLevel(level: String): KlarnaLoggingLevel =
        KlarnaLoggingLevel.entries.firstOrNull { it.name.equals(level, ignoreCase = true) } ?: KlarnaLoggingLevel.default

    fun parseAccessLevel(level: String): AccessLevel =
        AccessLevel.entries.firstOrNull { it.name.equals(level, ignoreCase = true) } ?: AccessLevel.Private
}
