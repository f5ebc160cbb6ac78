/*
 * Gathers the payloads attached to one analytics event. The metadata, device, merchant, SDK,
 * component and config payloads are required. The bridge, web view, message, queue, error and
 * integration payloads are optional, and most of them are var so they can be set after
 * construction. The secondary constructor fills the required payloads from a dependency container
 * that may be null. toMap flattens every present payload into a map keyed by its type, with values
 * turned into strings, and AnalyticsEventPayloadsSerializer then filters and encodes that map.
 */
package analytics.event

import analytics.AnalyticsLevel
import app.payload.KlarnaComponentPayload
import bridge.payload.BridgeMessagePayload
import bridge.payload.DeviceInfoPayload
import bridge.payload.ErrorPayload
import bridge.payload.IntegrationPayload
import bridge.payload.MessageBridgePayload
import bridge.payload.MessagePayload
import bridge.payload.MessageQueueControllerPayload
import bridge.payload.Payload
import bridge.payload.MerchantInfoPayload
import bridge.payload.MetadataPayload
import bridge.payload.SdkConfigPayload
import bridge.payload.SdkInfoPayload
import bridge.payload.WebViewMessagePayload
import bridge.payload.WebViewPayload
import bridge.payload.WebViewWrapperPayload
import browser.messages.DependencyContainer
import kotlinx.serialization.Serializable

/**
 * Encoded through AnalyticsEventPayloadsSerializer as one "payloads" map keyed by each payload's
 * type.
 */
@Serializable(with = AnalyticsEventPayloadsSerializer::class)
internal data class AnalyticsEventPayloads(
    val metadata: MetadataPayload,
    val device: DeviceInfoPayload,
    val merchant: MerchantInfoPayload,
    val sdk: SdkInfoPayload,
    var component: Payload,
    val sdkConfig: SdkConfigPayload,
    var messageBridge: MessageBridgePayload? = null,
    var webView: WebViewPayload? = null,
    var webViewWrapper: WebViewWrapperPayload? = null,
    val message: MessagePayload? = null,
    var webViewMessage: WebViewMessagePayload? = null,
    var bridgeMessage: BridgeMessagePayload? = null,
    var messageQueueControllerPayload: MessageQueueControllerPayload? = null,
    var errorPayload: ErrorPayload? = null,
    val integrationPayload: IntegrationPayload? = null,
) {

    /**
     * Every container lookup uses a safe call, so a null container still builds an object. In that
     * case metadata gets null session and component ids, every component field is null, sdkConfig
     * gets a null version and integrationPayload stays null. Device and merchant payloads are
     * created without any container input.
     */
    internal constructor(
        dependencyContainer: DependencyContainer?,
        name: String,
        level: AnalyticsLevel,
    ) : this(
        metadata = MetadataPayload.create(
            name,
            level,
            dependencyContainer?.componentApi?.getSessionId(),
            dependencyContainer?.componentApi?.getComponentId()
        ),
        device = DeviceInfoPayload.create(),
        merchant = MerchantInfoPayload.create(),
        sdk = SdkInfoPayload.create(
            integration = dependencyContainer?.componentApi?.getIntegration(),
            apiFeatures = dependencyContainer?.apiFeaturesManager?.getFeatures()
        ),
        component = KlarnaComponentPayload(
            products = dependencyContainer?.componentApi?.getProducts(),
            region = dependencyContainer?.componentApi?.getRegion(),
            environment = dependencyContainer?.componentApi?.getEnvironment(),
            theme = dependencyContainer?.componentApi?.getTheme(),
            loggingLevel = dependencyContainer?.componentApi?.getLoggingLevel(),
            resourceEndpoint = dependencyContainer?.componentApi?.getResourceEndpoint(),
            returnURL = dependencyContainer?.componentApi?.getReturnUrl(),
        ),
        sdkConfig = SdkConfigPayload.create(
            dependencyContainer?.configFile?.meta?.version
        ),
        integrationPayload = dependencyContainer?.componentApi?.run {
            // Inside run, componentApi is the receiver, so the bare getters call it, and this
            // payload is built only when componentApi is non-null. getAppSessionId is read only
            // here.
            IntegrationPayload(
                value = getIntegration(),
                returnUrl = getReturnUrl(),
                region = getRegion(),
                environment = getEnvironment(),
                theme = getTheme(),
                loggingLevel = getLoggingLevel(),
                sessionId = getSessionId(),
                appSessionId = getAppSessionId()
            )
        }
    )

    /**
     * Null payloads are skipped. If two payloads return the same type, the one later in this
     * list overwrites the earlier. integrationPayload is not in the list, so it never appears in
     * the result.
     */
    fun toMap(): Map<String, Map<String, String?>> {
        // Null values inside a payload are kept, and any other value is converted with toString.
        // For example, a payload whose toMap gives {"code" to 3, "msg" to null} becomes {"code" to
        // "3", "msg" to null} under its type key.
        return buildMap {
            // The order decides collisions: message is listed after webViewMessage and
            // bridgeMessage, so it replaces either of them if they share a type.
            listOf(
                metadata,
                device,
                merchant,
                sdk,
                component,
                sdkConfig,
                messageBridge,
                webView,
                webViewWrapper,
                webViewMessage,
                bridgeMessage,
                message,
                messageQueueControllerPayload,
                errorPayload
            ).forEach { payload ->
                payload?.let { put(it.type, it.toMap().mapValues { entry -> entry.value?.toString() }) }
            }
        }
    }
}
