/*
 * Reads a nullable Boolean as true only when it equals true, so null counts as false.
 */
package app.utils

internal fun Boolean?.isTrueValue(): Boolean = this == true
