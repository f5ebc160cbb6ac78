package action

import bridge.message.BridgeMessage
import view.role.WebViewWrapper

/**
 * Mapping helper from [ActionMessage] to [BridgeMessage].
 */
internal fun ActionMessage.toNativeMessage(): BridgeMessage {
    // The reply keeps the messageId and source of the message it answers; params go as text.
    return BridgeMessage(
        action = action,
        messageId = messageId,
        sender = sender,
        receiver = receiver,
        params = params.mapValues { it.value?.toString() }
    )
}

/**
 * The action message a page sent; its source role is that of the wrapper it came through.
 */
internal fun BridgeMessage.toActionMessage(): ActionMessage {
    return ActionMessage(
        action = action,
        messageId = messageId.orEmpty(),
        receiver = receiver.orEmpty(),
        sender = sender,
        params = params,
        source = ActionMessageSource((webViewWrapper as? WebViewWrapper)?.getRole()),
    )
}
