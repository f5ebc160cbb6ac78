/*
 * Parses a data: URI string into its MIME type, payload and a base64 flag, returning null for
 * anything not of that shape.
 */
package app.utils

class DataUri(
    val mimeType: String,
    val data: String,
    val isBase64: Boolean
) {
    companion object {
        fun parse(rawString: String?): DataUri? {
            val split = rawString?.split(",")
            var isBase64 = false

            // Exactly one comma is required, so a payload that contains a comma is rejected; null
            // input also returns here.
            if (split?.size != 2 || split[0].startsWith("data:").not()) return null

            var mime = split[0].fastRemove("data:")
            val data = split[1]

            if (mime.endsWith(";base64")) {
                isBase64 = true
                mime = mime.split(';')[0]
            }

            return DataUri(
                mimeType = mime.ifBlank { "*/*" },
                data = data,
                isBase64 = isBase64
            )
        }
    }
}
