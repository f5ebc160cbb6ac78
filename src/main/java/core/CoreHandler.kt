package core

import action.ActionMessageListener

/**
 * A part of the SDK that gives pages a module of action-message handling.
 */
internal interface CoreHandler {
    fun createMessageHandler(): ActionMessageListener
}
