/*
 * Extensions that turn any object's hash code or runtime class into strings.
 */
package app.utils

internal fun Any.toHashString(): String = hashCode().toString()

internal fun Any.simpleClassName(): String = this::class.java.simpleName
