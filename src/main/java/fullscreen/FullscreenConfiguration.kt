package fullscreen

/**
 * How the page asks the fullscreen dialog to be shown: where ([FullscreenPlacement]), how high,
 * over which backdrop ([FullscreenBackground]), whether it scrolls and whether a tap on the
 * backdrop closes it.
 */
internal data class FullscreenConfiguration(
    val placement: String?,
    val height: Float?,
    val background: String?,
    val scrollEnabled: Boolean?,
    val dismissOnBackdropClick: Boolean?
)

internal enum class FullscreenPlacement(val value: String) {
    Full("full"),
    Top("top"),
    Bottom("bottom")
}

internal enum class FullscreenBackground(val value: String) {
    Transparent("transparent"),
    Darken("darken")
}
