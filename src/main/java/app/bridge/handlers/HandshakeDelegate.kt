/*
 * Answers a bridge "handshake" message with a reply whose params map of strings describes the app,
 * the device, the required features and the product options. handleMessage resets experiments,
 * builds the params through createHandshakeParams, which calls serializeProductOptions and
 * parseInitData, and sends the reply through the controller. After sending, it may log a
 * device-data analytics event. All optional data comes through a container property that can be
 * null, so each lookup uses safe calls and the reply still goes out, with null values, when the
 * container is absent.
 */
package app.bridge.handlers

import analytics.EventType
import analyticsevents.LogEventMapper
import app.core.FeatureFlags
import app.core.MainController
import app.core.NativeFunctionHandler
import app.platform.IntentResolver
import app.utils.DeviceInfo
import app.utils.JsonHolder
import app.utils.WeakDelegate
import bridge.payload.ExtendedDeviceInfoPayload
import com.selviren.mobile.sdk.api.KlarnaTheme
import browser.messages.DependencyContainer
import integration.Integration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import logging.error
import bridge.message.BridgeMessage
import org.json.JSONArray

internal class HandshakeDelegate(
    dependencyContainer: DependencyContainer?
) : NativeFunctionHandler {

    /**
     * Read through WeakDelegate on every access, so it can turn null between uses; each use below
     * goes through safe calls.
     */
    private val dependencyContainer: DependencyContainer? by WeakDelegate(dependencyContainer)

    override fun handleMessage(message: BridgeMessage, nativeFunctionsController: MainController) {
        // Runs before the reply is built, so the experiments manager holds an empty list for every
        // handshake, even when no container is present to send data.
        dependencyContainer?.experimentsManager?.setExperiments(emptyList())
        val params = createHandshakeParams(message)
        // The reply copies the request's component and messageId and adds the controller's
        // nativeName and the params.
        val bridgeMessage = BridgeMessage(
            "handshakeResponse",
            nativeFunctionsController.nativeName,
            message.component,
            message.messageId,
            params
        )
        nativeFunctionsController.sendMessage(bridgeMessage)

        // Report that device data was sent once the payments wrapper is registered
        if (message.component == "KlarnaPaymentsWrapper"
            && isComponentEnabled(nativeFunctionsController, message.component)
        ) {
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.DEVICE_DATA_SENT)
                    .addPayload(ExtendedDeviceInfoPayload.Factory.fromCurrentDevice()),
            )
        }
    }

    override fun canHandle(message: BridgeMessage): Boolean {
        return message.action == "handshake"
    }

    private fun serializeProductOptions(
        message: BridgeMessage,
    ): String {
        val productOptions = dependencyContainer?.componentApi?.productOptions

        // Only include values for supported wrappers
        val integration = dependencyContainer?.componentApi?.integration
        val supportsPayments: Boolean
        val supportsCheckout: Boolean
        // A known integration type decides support; the component name is checked only otherwise.
        // With no integration, "KCO" enables checkout only, "KlarnaPayments" enables payments
        // only, and any other name enables neither, which leaves all three fields null.
        when (integration) {
            is Integration.Payments -> {
                supportsPayments = true
                supportsCheckout = false
            }
            is Integration.Checkout -> {
                supportsPayments = false
                supportsCheckout = true
            }
            else -> {
                supportsPayments = message.component == "KlarnaPaymentsWrapper" ||
                        message.component == "KlarnaPayments"
                supportsCheckout = message.component == "KCO"
            }
        }

        val checkoutOptions = productOptions?.checkoutOptions
        val paymentOptions = productOptions?.paymentOptions

        // takeIf nulls a checkout flag whenever checkout is unsupported, even if the option is
        // set.
        val serializable = HandshakeProductOptions(
            klarnaInitData = if (supportsPayments) parseInitData(paymentOptions?.initData) else null,
            merchantHandlesEPM = checkoutOptions?.merchantHandlesEPM.takeIf { supportsCheckout },
            merchantHandlesValidationErrors = checkoutOptions?.merchantHandlesValidationErrors
                .takeIf { supportsCheckout },
        )

        // A failed encoding is logged and replaced by "{}", so productOptions is always a string.
        return runCatching {
            JsonHolder.compactJson.encodeToString(serializable)
        }.onFailure {
            JsonHolder.error("Failed to serialize object to string: ${it.message}")
        }.getOrNull() ?: "{}"
    }

    // Parse initData
    // 1. If valid JSON object, return it
    // 2. If not, wrap original input in JsonPrimitive
    private fun parseInitData(initData: String?): JsonElement {
        // Given '{"a":1}', the object is returned as is. An array or any non-object text becomes a
        // string primitive holding the raw input.
        val jsonObject = JsonHolder.parseJsonOrNull(initData)
        return when (jsonObject) {
            is JsonObject -> jsonObject
            else -> JsonPrimitive(initData)
        }
    }

    private fun createHandshakeParams(message: BridgeMessage): MutableMap<String, String?> {
        // Map values are strings, so the features are passed as JSON array text.
        val featuresArray = JSONArray()
        FeatureFlags.getRequiredFeatures().forEach { featuresArray.put(it) }

        val integration = dependencyContainer?.componentApi?.integration

        // Missing data stays in the map as null values, for example nativeName and
        // merchantReturnURL when no container is present. The user agent gets an empty session id
        // in that case, and the theme falls back to the default.
        val params = mutableMapOf<String, String?>(
            "nativeName" to integration?.nativeIntegration?.name,
            "nativeVersion" to "2.9.1",
            "nativeBuildNumber" to 99.toString(),
            "merchantAppName" to DeviceInfo.appNameAscii,
            "merchantAppID" to DeviceInfo.packageName,
            "merchantAppVersion" to DeviceInfo.versionName,
            "merchantAppBuildNumber" to DeviceInfo.versionCode,
            "merchantReturnURL" to dependencyContainer?.componentApi?.returnUrl,
            "osName" to "android",
            "osVersion" to DeviceInfo.androidVersion,
            "deviceName" to DeviceInfo.model,
            "Klarna-In-App-SDK" to DeviceInfo.getUserAgent(dependencyContainer?.componentApi?.sessionId.orEmpty()),
            "features" to featuresArray.toString(),
            "productOptions" to serializeProductOptions(message),
            "theme" to (dependencyContainer?.componentApi?.theme ?: KlarnaTheme.default).toString(),
        )

        val authRedirectScheme = IntentResolver.getAuthRedirectUri()
        // Unlike the null-valued entries above, this key is left out entirely unless the flag is
        // on and a redirect URI resolves.
        if (FeatureFlags.isIxraVexSupported() && authRedirectScheme != null) {
            params["authenticationBrowserRedirectUri"] = authRedirectScheme
        }

        return params
    }

    fun isComponentEnabled(
        nativeFunctionsController: MainController,
        component: String,
    ): Boolean {
        // Returns false when the queue reference is cleared or the component is not registered.
        return nativeFunctionsController.messageQueueRef.get()?.hasComponent(component) ?: false
    }

    /**
     * Defines the shape of the productOptions JSON. A field is null when its product is
     * unsupported or its option is unset.
     */
    @Serializable
    @SerialName("com.selviren.mobile.sdk.core.natives.delegates.HandshakeDelegate.HandshakeProductOptions")
    private class HandshakeProductOptions(
        val klarnaInitData: JsonElement?,
        val merchantHandlesEPM: Boolean?,
        val merchantHandlesValidationErrors: Boolean?,
    )
}
