package action

/**
 * The native side that action-message listeners answer through.
 */
internal interface ActionHost {
    val nativeName: String

    fun handleIncoming(message: ActionMessage)
}
