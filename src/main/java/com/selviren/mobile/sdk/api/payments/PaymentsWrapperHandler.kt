package com.selviren.mobile.sdk.api.payments

import app.core.MainController
import app.core.NativeFunctionHandler
import app.utils.WeakDelegate
import bridge.message.BridgeMessage

/**
 * Takes the payments wrapper page's answers ("initializeResponse", "authorizeResponse", ...) to
 * the payment view that asked.
 */
internal class PaymentsWrapperHandler(paymentView: KlarnaPaymentView) : NativeFunctionHandler {

    private val paymentView: KlarnaPaymentView? by WeakDelegate(paymentView)

    override fun canHandle(message: BridgeMessage): Boolean =
        message.action.endsWith(RESPONSE_SUFFIX) && message.action.removeSuffix(RESPONSE_SUFFIX) in KlarnaPaymentView.ACTIONS

    override fun handleMessage(message: BridgeMessage, nativeFunctionsController: MainController) {
        paymentView?.onWrapperResponse(message.action.removeSuffix(RESPONSE_SUFFIX), message.params)
    }

    private companion object {
        const val RESPONSE_SUFFIX = "Response"
    }
}
