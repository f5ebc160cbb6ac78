/*
 * Builds a failed Result that wraps a plain Exception carrying the given message.
 */
package app.utils

internal fun <T> failure(message: String): Result<T> = Result.failure(Exception(message))
