/*
 * Reads an "httpRequest" payload from a parameter map and writes it back out. fromMap casts each
 * entry with as String?, so a missing or null entry becomes null, but a value that is not a string
 * throws ClassCastException.
 */
package bridge.payload

internal class HttpRequestPayload(
    val url: String?,
    val method: String?,
    val followRedirects: String?,
    val headers: String?,
    val timeout: String?,
) : Payload {

    companion object Factory {

        fun fromMap(params: Map<String, Any?>): HttpRequestPayload {
            return HttpRequestPayload(
                url = params["url"] as String?,
                method = params["method"] as String?,
                followRedirects = params["followRedirects"] as String?,
                headers = params["headers"] as String?,
                timeout = params["timeout"] as String?,
            )
        }
    }

    override val type: String = "httpRequest"

    override fun toMap(): Map<String, Any?> {
        // Only non-null fields are written, so a round trip through fromMap and toMap omits absent
        // keys instead of storing nulls.
        val result = mutableMapOf<String, Any?>()
        url?.let { result["url"] = it }
        method?.let { result["method"] = it }
        followRedirects?.let { result["followRedirects"] = it }
        headers?.let { result["headers"] = it }
        timeout?.let { result["timeout"] = it }
        return result
    }
}
