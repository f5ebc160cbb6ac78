package logging

import android.util.Log
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import config.SdkDebugConfig
import access.AccessLevel

/**
 * Logger that writes to logcat under the tag "KlarnaMobileSDK" and returns a summary of the entry;
 * an empty string means nothing was written.
 */
internal class DefaultLogger : Logger {

    companion object Defaults {}

    private var levelModifier = LogModifier.SDK

    private var _loggingLevel = KlarnaLoggingLevel.default

    override val loggingLevel: KlarnaLoggingLevel
        get() = _loggingLevel

    /**
     * Appears only in the returned summaries, never in the logcat text.
     */
    private var accessLevel: AccessLevel = AccessLevel.Private

    override fun setLoggingLevel(loggingLevel: KlarnaLoggingLevel, modifier: LogModifier) {

        // A modifier ranked earlier in LogModifier than the one that last set the level cannot
        // override it; equal or later ranks replace it. It starts at SDK, so modifiers ranked
        // before SDK are always ignored.
        if (modifier.ordinal < levelModifier.ordinal) return

        levelModifier = modifier
        _loggingLevel = loggingLevel
    }

    /**
     * Sends a debug log message.
     * @param from - Self-reference.
     * @param message - Message string.
     * @param throwable - An optional throwable object.
     */
    override fun debug(from: Any, message: String, throwable: Throwable?): String {
        // Debug, info and verbose need two things: debug enabled in SdkDebugConfig and the level
        // at exactly Verbose.
        if (!SdkDebugConfig.isDebugEnabled()) return ""
        if (_loggingLevel == KlarnaLoggingLevel.Verbose) {
            throwable?.let {
                Log.d("KlarnaMobileSDK", from.buildLogMessage(message), it)
            } ?: run {
                Log.d("KlarnaMobileSDK", from.buildLogMessage(message))
            }
            // The summary uses the raw message, not the class-prefixed text sent to logcat, e.g.
            // "debug, <accessLevel>, hello".
            return "debug, $accessLevel, $message"
        }
        return ""
    }

    /**
     * Sends an error log message.
     * @param from - Self-reference.
     * @param message - Message string.
     * @param throwable - An optional throwable object.
     */
    override fun error(from: Any, message: String, throwable: Throwable?): String {
        // Errors and warnings are written at every level except Off, whether or not debug is
        // enabled.
        if (_loggingLevel != KlarnaLoggingLevel.Off) {
            throwable?.let {
                Log.e("KlarnaMobileSDK", from.buildLogMessage(message), it)
            } ?: run {
                Log.e("KlarnaMobileSDK", from.buildLogMessage(message))
            }
            return "error, $accessLevel, $message"
        }
        return ""
    }

    /**
     * Sends an info log message.
     * @param from - Self-reference.
     * @param message - Message string.
     * @param throwable - An optional throwable object.
     */
    override fun info(from: Any, message: String, throwable: Throwable?): String {
        if (!SdkDebugConfig.isDebugEnabled()) return ""
        if (_loggingLevel == KlarnaLoggingLevel.Verbose) {
            throwable?.let {
                Log.i("KlarnaMobileSDK", from.buildLogMessage(message), it)
            } ?: run {
                Log.i("KlarnaMobileSDK", from.buildLogMessage(message))
            }
            return "info, $accessLevel, $message"
        }
        return ""
    }

    /**
     * Sends a verbose log message.
     * @param from - Self-reference.
     * @param message - Message string.
     * @param throwable - An optional throwable object.
     */
    override fun verbose(from: Any, message: String, throwable: Throwable?): String {
        if (!SdkDebugConfig.isDebugEnabled()) return ""
        if (_loggingLevel == KlarnaLoggingLevel.Verbose) {
            throwable?.let {
                Log.v("KlarnaMobileSDK", from.buildLogMessage(message), it)
            } ?: run {
                Log.v("KlarnaMobileSDK", from.buildLogMessage(message))
            }
            return "verbose, $accessLevel, $message"
        }
        return ""
    }

    /**
     * Sends a warning log message.
     * @param from - Self-reference.
     * @param message - Message string.
     * @param throwable - An optional throwable object.
     */
    override fun warning(from: Any, message: String, throwable: Throwable?): String {
        if (_loggingLevel != KlarnaLoggingLevel.Off) {
            throwable?.let {
                Log.w("KlarnaMobileSDK", from.buildLogMessage(message), it)
            } ?: run {
                Log.w("KlarnaMobileSDK", from.buildLogMessage(message))
            }
            return "warning, $accessLevel, $message"
        }
        return ""
    }

    /**
     * Sets the access level included in the returned log entries.
     * @param accessLevel - Access level
     */
    override fun setAccessLevel(accessLevel: AccessLevel) {
        this.accessLevel = accessLevel
    }
}
