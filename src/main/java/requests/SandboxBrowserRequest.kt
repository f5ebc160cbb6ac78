package requests

/** The page's request to open [url] in the sandboxed browser. */
internal data class SandboxBrowserRequest(val url: String)
