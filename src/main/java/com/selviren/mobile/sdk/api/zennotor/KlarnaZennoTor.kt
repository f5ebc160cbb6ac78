package com.selviren.mobile.sdk.api.zennotor

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import zennotor.KlarnaZennoTorPresenter

/**
 * The express button: [load] opens the button's page in the SDK's fullscreen dialog; a missing
 * merchant id is told to [eventHandler] as a [KlarnaZennoTorError] instead.
 */
class KlarnaZennoTor @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    merchantId: String? = null,
    locale: String? = null
) : FrameLayout(context, attrs), KlarnaComponent {

    init {
        if (KlarnaMobileSDKCommon.application == null) {
            KlarnaMobileSDKCommon.application = context.applicationContext as? Application
        }
    }

    private val presenter = KlarnaZennoTorPresenter(this, merchantId, locale)

    init {
        presenter.webView?.let {
            addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            field = value
            presenter.container.componentApi?.registerCallback(this, value, presenter.container.analyticsLoggerDelegate)
        }

    var merchantId: String?
        get() = presenter.merchantId
        set(value) { presenter.merchantId = value }

    var locale: String?
        get() = presenter.locale
        set(value) { presenter.locale = value }

    /** The button page's version; null keeps the configured one. */
    var version: String?
        get() = presenter.version
        set(value) { presenter.version = value }

    /** A page URL used as is instead of the configured one. */
    var overrideUrl: String?
        get() = presenter.overrideUrl
        set(value) { presenter.overrideUrl = value }

    fun load() {
        val error = presenter.validateMerchantId()
        if (error != null) {
            presenter.container.componentApi?.handleError(error, presenter.container.analyticsLoggerDelegate)
            return
        }
        presenter.loadUrl()
    }
}
