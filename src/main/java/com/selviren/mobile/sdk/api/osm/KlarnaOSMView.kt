package com.selviren.mobile.sdk.api.osm

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.integration.IntegrationFactory
import app.osm.OsmController
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import integration.Integration
import integration.IntegrationIdentifiers

/**
 * The on-site messaging view: it loads the SDK's assets when made and holds the placement's
 * parameters for its messaging.
 */
class KlarnaOSMView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), KlarnaComponent {

    init {
        if (KlarnaMobileSDKCommon.application == null) {
            KlarnaMobileSDKCommon.application = context.applicationContext as? Application
        }
    }

    internal val dependencyContainer = IntegrationFactory.createIntegration(Integration.Osm, IntegrationIdentifiers.create(), this)

    internal val controller = OsmController(dependencyContainer)

    override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            field = value
            dependencyContainer.componentApi?.registerCallback(this, value, dependencyContainer.analyticsLoggerDelegate)
        }

    var clientId: String?
        get() = controller.clientParams.clientId
        set(value) { controller.clientParams.clientId = value }

    var placementKey: String?
        get() = controller.clientParams.placementKey
        set(value) { controller.clientParams.placementKey = value }

    var locale: String
        get() = controller.clientParams.locale
        set(value) { controller.clientParams.locale = value }

    var purchaseAmount: Long?
        get() = controller.clientParams.purchaseAmount
        set(value) { controller.clientParams.purchaseAmount = value }
}
