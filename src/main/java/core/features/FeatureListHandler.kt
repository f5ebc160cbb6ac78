/*
 * Answers a bridge request for the list of API features. handleMessage builds a
 * getApiFeaturesResponse addressed back to the request's sender, with the feature list serialized
 * into one JSON string under "features", and sends it through the controller. Any failure while
 * building or sending is logged as an error and reported as an analytics event. When no list is
 * passed in, the handler offers a single enabled internal-browser feature at version 2.
 */
package core.features

import analytics.AnalyticsLoggerDelegate
import app.core.MainController
import analyticsevents.LogEventMapper
import kotlinx.serialization.builtins.ListSerializer
import logging.error
import bridge.message.BridgeMessage
import app.utils.JsonHolder
import app.utils.WeakDelegate

internal class FeatureListHandler(
    analyticsLogger: AnalyticsLoggerDelegate?,
    private var apiFeatures: List<ApiFeature> = getDefaultFeatures()
) : BridgeHandler {

    /**
     * Read with ?. below, so a null delegate skips the analytics event.
     */
    var analyticsLoggerDelegate by WeakDelegate(analyticsLogger)

    override fun handleMessage(message: BridgeMessage, nativeFunctionsController: MainController) {
        try {
            // Reusing the request's messageId lets the sender match this response to its request.
            val responseMessage = BridgeMessage(
                action = "getApiFeaturesResponse",
                sender = nativeFunctionsController.nativeSenderName,
                receiver = message.sender,
                messageId = message.messageId,
                params = mapOf("features" to JsonHolder.json.encodeToString(ListSerializer(ApiFeature.serializer()), apiFeatures))
            )

            nativeFunctionsController.sendMessage(responseMessage)
        } catch (e: Throwable) {
            val errorMessage = "Failed to send getApiFeaturesResponse message, exception: {${e.message}}"
            error(errorMessage)

            analyticsLoggerDelegate?.logEvent(
                LogEventMapper.eventWithMessage(name = "failedToRespondToGetApiFeatures",
                    message = errorMessage
                )
            )
        }
    }

    /**
     * Returns the same list that handleMessage serializes.
     */
    override fun getFeatures(): Collection<ApiFeature> = apiFeatures

    companion object {
        /**
         * Creates and returns the default list of supported features.
         *
         * @return List of supported features
         */
        private fun getDefaultFeatures(): ArrayList<ApiFeature> {
            return arrayListOf(
                ApiFeature(
                    name = "internal-browser",
                    version = 2,
                    enabled = true
                )
            )
        }
    }
}
