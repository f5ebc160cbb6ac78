package browser.messages

/**
 * Close In-App browser response
 */
internal data class CloseInternalBrowserResponse(
    val cause: String
)
