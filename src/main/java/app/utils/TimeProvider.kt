package app.utils

/**
 * The current time in seconds since the epoch, the unit of JWT time claims.
 */
internal object TimeProvider {
    fun now(): Long = System.currentTimeMillis() / 1000
}
