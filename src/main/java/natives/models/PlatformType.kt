package natives.models

import kotlinx.serialization.Serializable

/**
 * Where a page runs: a browser or a web view; [value] is the name sent for it.
 */
enum class PlatformType(val value: String) {
    BROWSER("browser"),
    WEB_VIEW("web_view"),
}
