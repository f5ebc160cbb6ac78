package com.selviren.mobile.sdk.api.standalonewebview

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.widget.FrameLayout
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.core.standalonewebview.StandaloneWebViewController

/**
 * A web view for the merchant's own pages that the SDK's web content can run in: the page gets
 * the SDK's bridge, and what the page does is told to the merchant's [webViewClient].
 */
class KlarnaStandaloneWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    webViewClient: KlarnaStandaloneWebViewClient? = null
) : FrameLayout(context, attrs), KlarnaComponent {

    override var eventHandler: KlarnaEventHandler? = null

    init {
        if (KlarnaMobileSDKCommon.application == null) {
            KlarnaMobileSDKCommon.application = context.applicationContext as? Application
        }
    }

    private val controller = StandaloneWebViewController(this, webViewClient)

    init {
        controller.webView?.let {
            addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    var webViewClient: KlarnaStandaloneWebViewClient? = webViewClient
        set(value) {
            field = value
            if (value != null) controller.setMerchantClient(value) else controller.clearMerchantClient()
        }

    val title: String? get() = controller.getTitle()

    val url: String? get() = controller.getUrl()

    val contentHeight: Int get() = controller.getContentHeight()

    val progress: Int get() = controller.webViewClient.getProgress()

    /** Loads [url]; an unsafe URL is refused. */
    @JvmOverloads
    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>? = null) {
        controller.loadUrl(url, additionalHttpHeaders)
    }

    fun loadData(data: String, mimeType: String?, encoding: String?) {
        controller.loadData(null, data, mimeType, encoding, null)
    }

    fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        controller.loadData(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        controller.setBackgroundColor(color)
    }

    fun setDownloadListener(listener: DownloadListener) {
        controller.setDownloadListener(listener)
    }

    fun destroy() {
        controller.destroy()
    }
}
