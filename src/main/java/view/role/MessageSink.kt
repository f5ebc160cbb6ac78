package view.role

/**
 * Takes the JSON messages a page posts to native code.
 */
internal interface MessageSink {
    fun postMessage(jsonMessage: String)
}
