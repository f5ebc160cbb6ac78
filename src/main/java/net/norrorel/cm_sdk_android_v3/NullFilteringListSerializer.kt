/*
 * Decodes a JSON string array after removing its null entries, so ["a", null, "b"] becomes a
 * two-item list before the String list serializer runs.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Custom serializer that filters out null values from a list
 */
object NullFilteringListSerializer : kotlinx.serialization.json.JsonTransformingSerializer<List<String>>(ListSerializer(String.serializer())) {
    override fun transformDeserialize(element: kotlinx.serialization.json.JsonElement): kotlinx.serialization.json.JsonElement {
        return if (element is kotlinx.serialization.json.JsonArray) {
            val filteredElements = element.filterNot { it is kotlinx.serialization.json.JsonNull }
            kotlinx.serialization.json.JsonArray(filteredElements)
        } else {
            // Input that is not an array passes through unchanged, so the list decoder itself
            // handles or rejects it.
            element
        }
    }
}
