package action

import bridge.BridgeMessage

/**
 * Mapping helper from [ActionMessage] to [BridgeMessage].
 */
fun ActionMessage.toNativeMessage(): BridgeMessage {
    // messageId becomes responseId and sender becomes originator. Params are passed as given.
    return BridgeMessage(
        actionName = action,
        responseId = messageId,
        originator = sender,
        receiver = receiver,
        params = params
    )
}
