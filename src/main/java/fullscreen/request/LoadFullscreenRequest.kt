package fullscreen.request

/**
 * Request data about loading fullscreen from an URL.
 *
 * @property url The URL used to trigger fullscreen.
 */
internal data class LoadFullscreenRequest(val url: String)
