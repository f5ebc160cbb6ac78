package fullscreen.request

import fullscreen.FullscreenConfiguration

internal data class ShowFullscreenRequest(val properties: FullscreenConfiguration)
