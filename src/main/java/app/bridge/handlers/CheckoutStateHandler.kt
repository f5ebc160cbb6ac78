package app.bridge.handlers

/**
 * The checkout's state messages; [LoggingType] is the level a page logs a message at.
 */
internal class CheckoutStateHandler {

    enum class LoggingType(val value: String) {
        DEBUG("debug"),
        INFO("info"),
        WARNING("warning"),
        ERROR("error"),
    }
}
