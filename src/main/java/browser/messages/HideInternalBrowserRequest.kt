package browser.messages

/**
 * Hide In-App browser request
 */
internal data class HideInternalBrowserRequest(
    val source: String,
)
