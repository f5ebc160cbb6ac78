package fullscreen.request

import view.role.ActionSourceRole

/**
 * Request data about resize fullscreen.
 *
 * @property height The height to use for resize fullscreen.
 * @property role The role to use for resize fullscreen.
 */
internal data class ResizeFullscreenRequest(val height: Float, val role: ActionSourceRole)
