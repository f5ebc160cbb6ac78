/*
 * Builds a response payload from a map, reading status, headers and message with as String?. A
 * non-string entry, such as a numeric status, throws ClassCastException.
 */
package bridge.payload

internal class HttpResponsePayload(
    val status: String?,
    val headers: String?,
    val message: String?,
) : Payload {

    companion object Factory {

        fun fromMap(params: Map<String, Any?>): HttpResponsePayload {
            return HttpResponsePayload(
                status = params["status"] as String?,
                headers = params["headers"] as String?,
                message = params["message"] as String?,
            )
        }
    }

    override val type: String = "httpResponse"

    override fun toMap(): Map<String, Any?> {
        // Null fields are left out rather than emitted as null.
        val result = mutableMapOf<String, Any?>()
        status?.let { result["status"] = it }
        headers?.let { result["headers"] = it }
        message?.let { result["message"] = it }
        return result
    }
}
