package browser.messages

/** Why the internal browser closed: asked by the page that opened it, or it reached a hide-on URL. */
internal enum class CloseType {
    SOURCE,
    HIDE_ON_URL
}
