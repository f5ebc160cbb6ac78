/*
 * Routes every log call to one DefaultLogger held in the companion, so level and access-level
 * settings made through any KlarnaLog reach all logging. Only error can be called without an
 * instance. Only debug and error default throwable to null.
 */
package logging

import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import access.AccessLevel

internal class KlarnaLog {

    companion object {
        val delegate: Logger = DefaultLogger()

        val instance = KlarnaLog()

        fun error(from: Any, message: String, throwable: Throwable? = null) =
            delegate.error(from, message, throwable)
    }

    val level get() = delegate.loggingLevel

    fun debug(from: Any, message: String, throwable: Throwable? = null) =
        delegate.debug(from, message, throwable)

    fun info(from: Any, message: String, throwable: Throwable?) =
        delegate.info(from, message, throwable)

    fun verbose(from: Any, message: String, throwable: Throwable?) =
        delegate.verbose(from, message, throwable)

    fun warning(from: Any, message: String, throwable: Throwable?) =
        delegate.warning(from, message, throwable)

    fun setAccessLevel(accessLevel: AccessLevel) = delegate.setAccessLevel(accessLevel)

    /**
     * The call is ignored when modifier has a lower ordinal than the modifier already applied.
     */
    fun setLoggingLevel(loggingLevel: KlarnaLoggingLevel, modifier: LogModifier) =
        delegate.setLoggingLevel(loggingLevel, modifier)
}
