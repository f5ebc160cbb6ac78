package bridge.payload

/** Whether a browser the page asked for was shown. */
internal data class ShowResultPayload(val success: Boolean) : Payload {
    override val type: String get() = "showResult"

    override fun toMap(): MutableMap<String, String?> = mutableMapOf("success" to success.toString())
}
