/*
 * Logs the set of enabled products as one analytics event, with the products as its payload.
 */
package com.selviren.mobile.sdk.api.component

import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import app.payload.MultiComponentEnabledProductsSetPayload

internal fun KlarnaMultiComponent.logSetLoadableProducts(
    products: Set<String>,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?
) {
    // Nothing is logged when the delegate is null.
    analyticsLoggerDelegate?.log(
        LogEventMapper.fromEvent(EventType.MULTI_COMPONENT_ENABLED_PRODUCTS_SET)
            .getExtraParams(MultiComponentEnabledProductsSetPayload(products))
    )
}
