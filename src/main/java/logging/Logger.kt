package logging

import access.AccessLevel
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel

/**
 * Writes the SDK's log lines; [KlarnaLog] holds the process-wide instance.
 */
internal interface Logger {
    val loggingLevel: KlarnaLoggingLevel

    fun setLoggingLevel(loggingLevel: KlarnaLoggingLevel, modifier: LogModifier)

    fun debug(from: Any, message: String, throwable: Throwable?): String

    fun error(from: Any, message: String, throwable: Throwable?): String

    fun info(from: Any, message: String, throwable: Throwable?): String

    fun verbose(from: Any, message: String, throwable: Throwable?): String

    fun warning(from: Any, message: String, throwable: Throwable?): String

    fun setAccessLevel(accessLevel: AccessLevel)
}

/**
 * Who set the logging level; one set earlier in this order cannot override a later one.
 */
internal enum class LogModifier {
    SDK,
    CONFIG,
    MERCHANT,
    OVERRIDE,
}
