/*
 * Wraps an optional SDK configuration version as payload type "sdkConfig"; create only forwards to
 * the constructor.
 */
package bridge.payload

/**
 * The SDK configuration payload's details
 */
data class SdkConfigPayload(
    val version: String?
) : Payload {

    override val type: String = "sdkConfig"

    override fun toMap() = mutableMapOf(
        "version" to version,
    )

    companion object {
        fun create(version: String?) = SdkConfigPayload(
            version
        )
    }
}
