/*
 * Base class for payloads whose map output is a mutable copy of params.
 */
package bridge.payload

internal abstract class MapPayload(val params: Map<String, Any?>) : Payload {

  override fun toMap(): Map<String, Any?> = params.toMutableMap()

}
