/*
 * Summarises a file to be shared as payload type "shareFile", sending only short previews of its
 * content.
 */
package bridge.payload

import app.utils.DataUri

/**
 * The file details which will be shared by the SDK.
 */
data class ShareFilePayload(
    val fileName: String?,
    val dataUri: DataUri?,
    val dataUriRawValue: String?,
) : Payload {

    override val type: String = "shareFile"

    /**
     * Keys are added only for values that are present, so a payload whose fields are all null maps
     * to an empty map.
     */
    override fun toMap(): MutableMap<String, String?> {
        val map = mutableMapOf<String, String?>()
        if (fileName != null) {
            map["fileName"] = fileName
        }

        dataUri?.run {
            map["mimeType"] = mimeType
            map["base64"] = isBase64.toString()
            // Only the first 30 characters are sent; shorter data goes out whole.
            map["content"] = data.take(30)
        }

        if (dataUriRawValue != null) {
            // Same 30-character cap as the decoded content.
            map["dataUri"] = dataUriRawValue.take(30)
        }

        return map
    }

    companion object {
        fun create(
            fileName: String?,
            dataUri: DataUri?,
            dataUriRawValue: String?,
        ) = ShareFilePayload(
            fileName = fileName,
            dataUri = dataUri,
            dataUriRawValue = dataUriRawValue,
        )
    }
}
