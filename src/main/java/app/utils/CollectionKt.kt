/*
 * Copies a collection's elements, in iteration order, into a new org.json JSONArray.
 */
package app.utils

import org.json.JSONArray

internal fun <T> Collection<T>.toJsonArray(): JSONArray {
    return this.fold(JSONArray()) { array, value ->
        array.put(value)
        return@fold array
    }
}
