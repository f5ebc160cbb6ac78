package logging

/**
 * Sends a debug log message.
 * @param message - Message string.
 * @param throwable - An optional throwable object.
 * @param from - Source identifier.
 */
internal fun Any.debug(message: String, throwable: Throwable? = null, from: Any = this) {
    // By default, from is the receiver, so the logcat prefix names the caller's class. Pass from
    // to label the entry with another object's class.
    KlarnaLog.instance.debug(from, message, throwable)
}

/**
 * Sends an error log message.
 * @param message - Message string.
 * @param throwable - An optional throwable object.
 * @param from - Source identifier.
 */
internal fun Any.error(message: String, throwable: Throwable? = null, from: Any = this) {
    KlarnaLog.error(from, message, throwable)
}

/**
 * Sends an info log message.
 * @param message - Message string.
 * @param throwable - An optional throwable object.
 * @param from - Source identifier.
 */
internal fun Any.info(message: String, throwable: Throwable? = null, from: Any = this) {
    KlarnaLog.instance.info(from, message, throwable)
}

/**
 * Sends a verbose log message.
 * @param from - Self-reference.
 * @param message - Message string.
 * @param throwable - An optional throwable object.
 */
internal fun Any.verbose(message: String, throwable: Throwable? = null, from: Any = this) {
    KlarnaLog.instance.verbose(from, message, throwable)
}

/**
 * Sends a warning log message.
 * @param from - Self-reference.
 * @param message - Message string.
 * @param throwable - An optional throwable object.
 */
internal fun Any.warning(message: String, throwable: Throwable? = null, from: Any = this) {
    KlarnaLog.instance.warning(from, message, throwable)
}

/**
 * Prefixes the receiver's simple class name, e.g. "x".buildLogMessage("hi") gives "String: hi".
 * Anonymous classes have an empty simple name, which gives ": hi".
 */
internal fun Any.buildLogMessage(message: String) = "${this.javaClass.simpleName}: $message"
