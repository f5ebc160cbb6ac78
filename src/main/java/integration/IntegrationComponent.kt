/*
 * Holds the per-integration state of one component and routes errors and events to the merchant's
 * registered handler. Setters for theme, region, environment and resource endpoint store the value
 * and, when an analytics delegate is given, log a matching event with that value as payload.
 * registerCallback must run before handleError or handleEvent can return true; until then both
 * return false and deliver nothing. The logging level is not stored here but read from and written
 * to the shared KlarnaLog instance.
 */
package integration

import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import app.payload.ComponentEnvironmentSetPayload
import app.payload.ComponentRegionSetPayload
import app.payload.ComponentResourceEndpointSetPayload
import app.payload.ComponentThemeSetPayload
import app.payload.MerchantCallbackInstancePayload
import app.payload.MerchantCallbackMethodPayload
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.options.KlarnaProductOptions
import logging.KlarnaLog
import logging.LogModifier
import logging.debug

internal class IntegrationComponent(
    private val integration: Integration,
    private val integrationIdentifiers: IntegrationIdentifiers,
) : ComponentApi {
    private var region: KlarnaRegion? = null
    private var environment: KlarnaEnvironment? = null
    private var callbackHolder : CallbackHolder? = null
    /**
     * Stored and returned as given; no analytics event is logged when it changes.
     */
    private var pendingSessionId: String? = null
    private var productOptions: KlarnaProductOptions = KlarnaProductOptions()
    /**
     * Derived once from the integration at construction, so getProducts always returns this same
     * set.
     */
    private val products: Set<KlarnaProduct> = KlarnaProduct.fromIntegration(integration)
    private var theme: KlarnaTheme = KlarnaTheme.default
    private var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default

    /**
     * Reads the shared logger, so the result reflects a level set by any caller of KlarnaLog, not
     * only this component.
     */
    override fun getLoggingLevel(): KlarnaLoggingLevel {
        return KlarnaLog.instance.level
    }

    override fun setTheme(theme: KlarnaTheme, analyticsDelegate: AnalyticsLoggerDelegate?) {
        this.theme = theme
        analyticsDelegate?.log(
            LogEventMapper.fromEvent(EventType.COMPONENT_THEME_SET)
                .addPayload(ComponentThemeSetPayload(theme))
        )
    }

    override fun handleError(
        error: KlarnaMobileSDKError,
        analyticsDelegate: AnalyticsLoggerDelegate?
    ): Boolean {
        // Returns true whenever a holder is registered, even if the holder's handler or component
        // is no longer available and onError delivers nothing; true does not confirm delivery.
        return callbackHolder?.let { callbackHolder ->
            callbackHolder.onError(error)
            // The analytics log is written after the handler call and regardless of whether it
            // reached the merchant.
            analyticsDelegate?.log(
                LogEventMapper.fromEvent(EventType.MERCHANT_CALLBACK_CALLED)
                    .addPayload(MerchantCallbackMethodPayload.create(KlarnaEventHandler::class.java, "onError", error.name))
            )
            true
        } ?: run {
            false
        }
    }

    override fun getEnvironment(): KlarnaEnvironment? {
        return environment
    }

    override fun getComponentId(): String? {
        return integrationIdentifiers.componentId
    }

    override fun reportSdkUnavailable(
        merchantError: KlarnaMobileSDKError,
        isDisabledByOverride: Boolean,
        action: String?,
        errorDetail: String?,
        analyticsDelegate: AnalyticsLoggerDelegate?
    ) {
        // Forwards the error to the merchant first; the boolean result is ignored, so reporting
        // continues with or without a registered handler.
        handleError(merchantError, analyticsDelegate)
        val reason = when {
            isDisabledByOverride -> "Klarna SDK is disabled by config overrides"
            else                 -> "Klarna SDK is not available"
        }
        val actionSuffix = action?.let { " for action: $it" }.orEmpty()
        val detailSuffix = errorDetail?.let { " Error: $it" }.orEmpty()
        // With isDisabledByOverride false, action "init" and errorDetail "timeout", the message is
        // "Klarna SDK is not available for action: init. Error: timeout"; with both null it is
        // just "Klarna SDK is not available.".
        val message = reason + actionSuffix + "." + detailSuffix

        debug(message)

        val builder = when {
            isDisabledByOverride -> LogEventMapper.eventWithMessage(name = "sdkDisabled", message = message)
            else                 -> LogEventMapper.eventWithMessage(name = "sdkNotAvailable", message = message)
        }.addExtraPair("loggedFrom" to IntegrationComponent::class.java.getName())

        // A blank action still appears in the message suffix above but is not added as an extra
        // pair.
        action?.takeIf { it.isNotBlank() }?.let {
            builder.addExtraPair("action" to it)
        }

        // Without a delegate the report exists only in the debug log.
        analyticsDelegate?.log(builder)
    }

    override fun setProductOptions(options: KlarnaProductOptions) {
        productOptions = options
    }

    override fun getEventHandler(): KlarnaEventHandler? {
        return callbackHolder?.getEventHandler()
    }

    override fun getSessionId(): String? {
        return integrationIdentifiers.sessionId
    }

    override fun setRegion(
        region: KlarnaRegion?,
        analyticsDelegate: AnalyticsLoggerDelegate?
    ) {
        this.region = region
        analyticsDelegate?.log(
            LogEventMapper.fromEvent(EventType.COMPONENT_REGION_SET)
                .addPayload(ComponentRegionSetPayload(region))
        )
    }

    override fun handleEvent(
        event: KlarnaProductEvent,
        analyticsDelegate: AnalyticsLoggerDelegate?
    ): Boolean {
        // Same contract as handleError: true means a holder exists, not that the handler received
        // the event.
        return if (callbackHolder != null) {
            callbackHolder?.onEvent(event)
            analyticsDelegate?.log(
                LogEventMapper.fromEvent(EventType.MERCHANT_CALLBACK_CALLED)
                    .addPayload(MerchantCallbackMethodPayload.create(KlarnaEventHandler::class.java, "onEvent", event.action))
            )
            true
        } else {
            false
        }
    }

    override fun setLoggingLevel(loggingLevel: KlarnaLoggingLevel) {
        // Changes the global logger with the MERCHANT modifier, affecting every component that
        // reads KlarnaLog.instance.
        KlarnaLog.instance.setLoggingLevel(loggingLevel, LogModifier.MERCHANT)
    }

    override fun getTheme(): KlarnaTheme {
        return theme
    }

    override fun getProductOptions(): KlarnaProductOptions {
        return productOptions
    }

    override fun setPendingSessionId(pendingSessionId: String?) {
        this.pendingSessionId = pendingSessionId
    }

    override fun setEnvironment(
        environment: KlarnaEnvironment?,
        analyticsDelegate: AnalyticsLoggerDelegate?
    ) {
        this.environment = environment
        analyticsDelegate?.log(
            LogEventMapper.fromEvent(EventType.COMPONENT_ENVIRONMENT_SET)
                .addPayload(ComponentEnvironmentSetPayload(environment))
        )
    }

    override fun setResourceEndpoint(
        resourceEndpoint: KlarnaResourceEndpoint,
        analyticsDelegate: AnalyticsLoggerDelegate?
    ) {
        this.resourceEndpoint = resourceEndpoint
        analyticsDelegate?.log(
            LogEventMapper.fromEvent(EventType.COMPONENT_RESOURCE_ENDPOINT_SET)
                .addPayload(ComponentResourceEndpointSetPayload(resourceEndpoint))
        )
    }

    override fun getProducts(): Set<KlarnaProduct> {
        return products
    }

    override fun getResourceEndpoint(): KlarnaResourceEndpoint {
        return resourceEndpoint
    }

    override fun registerCallback(
        klarnaComponent: KlarnaComponent,
        handler: KlarnaEventHandler?,
        analyticsDelegate: AnalyticsLoggerDelegate?
    ) {
        // A null handler clears the holder, so later handleError and handleEvent calls return
        // false; a non-null one replaces any earlier holder.
        callbackHolder = handler?.let { eventHandler ->
            CallbackHolder(eventHandler, klarnaComponent)
        }
        // The logged event type follows the same null check: SET for a handler, REMOVED for null.
        analyticsDelegate?.log(
            LogEventMapper.fromEvent(
                if (handler != null) EventType.MERCHANT_CALLBACK_SET else EventType.MERCHANT_CALLBACK_REMOVED)
                .addPayload(MerchantCallbackInstancePayload.create(KlarnaEventHandler::class.java))
        )
    }

    override fun getPendingSessionId(): String? {
        return pendingSessionId
    }

    override fun getRegion(): KlarnaRegion? {
        return region
    }

    override fun getIntegration(): Integration {
        return integration
    }

}
