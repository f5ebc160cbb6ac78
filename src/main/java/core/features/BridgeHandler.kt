package core.features

import app.core.MainController
import bridge.message.BridgeMessage

/**
 * Answers a page's question about the API features native code supports.
 */
internal interface BridgeHandler {
    fun handleMessage(message: BridgeMessage, nativeFunctionsController: MainController)

    fun getFeatures(): Collection<ApiFeature>
}
