package app.utils

/**
 * Whether an app can open a URL; [value] is what the page is told.
 */
internal enum class ExternalAppAvailability(val value: String) {
    AVAILABLE("available"),
    UNAVAILABLE("unavailable"),
    UNCERTAIN("uncertain"),
}
