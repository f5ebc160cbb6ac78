package bridge.payload

/**
 * The return URL reported by the SDK.
 */
data class ReturnUrlPayload(
    val url: String?
) : Payload {

    override val type: String = "returnUrl"

    /**
     * A null url is kept as a null entry rather than dropped.
     */
    override fun toMap() = mutableMapOf(
        "url" to url,
    )
}
