/*
 * Marks a prebuilt value map as a "componentStatus" payload through MapPayload.
 */
package bridge.payload

internal class ComponentStatusPayload(
    stringifiedValueMap: Map<String, Any?>,
) : MapPayload(stringifiedValueMap) {

    override val type: String = "componentStatus"
}
