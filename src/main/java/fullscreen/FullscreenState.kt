package fullscreen

/** Where a component's fullscreen stands: none, or one of the ways a page shows it. */
internal enum class FullscreenState {
    Gone,
    ReplacedWebView,
    PresentingFullscreen,
    ReplacedOverlay
}
