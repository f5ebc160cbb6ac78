package browser.messages

/**
 * Launch In-App browser request
 */
internal data class ShowInternalBrowserRequest(
    val url: String,
    val hideOnUrls: String?,
    val source: String,
)
