package com.selviren.mobile.sdk.api.payments

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import org.json.JSONArray

/**
 * Shows the payment form of one payment category. It loads the payments wrapper page and drives it
 * through the SDK's bridge: [initialize] with the session's client token, [load] the form,
 * [authorize] the payment (and [reauthorize], [finalize] it). Each step ends with a call to the
 * registered [KlarnaPaymentViewCallback]s; an error ends in [KlarnaPaymentViewCallback.onErrorOccurred].
 */
class KlarnaPaymentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PaymentViewAbstraction(context, attrs), KlarnaComponent {

    override var eventHandler: KlarnaEventHandler? = null

    private var paymentCategory: String? = null

    override val category: String?
        get() = paymentCategory

    private var loaded = false
    private var available = false

    private val callbacks = linkedSetOf<KlarnaPaymentViewCallback>()

    init {
        if (KlarnaMobileSDKCommon.application == null) {
            KlarnaMobileSDKCommon.application = context.applicationContext as? Application
        }
    }

    private val controller = PaymentViewController(this)

    init {
        controller.webView.let {
            addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    fun setCategory(category: String) {
        paymentCategory = category
    }

    override fun isAvailable(): Boolean = available

    override fun isLoaded(): Boolean = loaded

    fun registerPaymentViewCallback(callback: KlarnaPaymentViewCallback) {
        callbacks.add(callback)
    }

    fun unregisterPaymentViewCallback(callback: KlarnaPaymentViewCallback) {
        callbacks.remove(callback)
    }

    /** Starts a payment session with its client token; the page comes back to [returnUrl] from other apps. */
    fun initialize(clientToken: String, returnUrl: String) {
        controller.send(ACTION_INITIALIZE, mapOf("clientToken" to clientToken, "returnUrl" to returnUrl, "category" to category))
    }

    fun load(sessionData: String?) {
        controller.send(ACTION_LOAD, mapOf("category" to category, "sessionData" to sessionData))
    }

    fun loadPaymentReview() {
        controller.send(ACTION_LOAD_PAYMENT_REVIEW, mapOf("category" to category))
    }

    fun authorize(autoFinalize: Boolean, sessionData: String?) {
        controller.send(
            ACTION_AUTHORIZE,
            mapOf("category" to category, "autoFinalize" to autoFinalize.toString(), "sessionData" to sessionData)
        )
    }

    fun reauthorize(sessionData: String?) {
        controller.send(ACTION_REAUTHORIZE, mapOf("category" to category, "sessionData" to sessionData))
    }

    fun finalize(sessionData: String?) {
        controller.send(ACTION_FINALIZE, mapOf("category" to category, "sessionData" to sessionData))
    }

    /**
     * The wrapper page's answer to [action]: an error if it names one, else the step's result for the
     * callbacks.
     */
    internal fun onWrapperResponse(action: String, params: Map<String, String?>) {
        val error = params["error"]
        if (error != null) {
            val paymentsError = KlarnaPaymentsSDKError(
                name = error,
                message = params["message"] ?: error,
                invalidFields = params["invalidFields"]?.let { fields ->
                    runCatching { JSONArray(fields).let { array -> List(array.length()) { array.getString(it) } } }.getOrNull()
                },
                isFatal = params["isFatal"].toBoolean(),
                action = action,
                sessionId = params["sessionId"]
            )
            callbacks.toList().forEach { it.onErrorOccurred(this, paymentsError) }
            return
        }
        val approved = params["approved"].toBoolean()
        val authToken = params["authToken"]
        when (action) {
            ACTION_INITIALIZE -> {
                callbacks.toList().forEach { it.onInitialized(this) }
            }
            ACTION_LOAD -> {
                loaded = true
                available = params["showForm"]?.toBoolean() ?: true
                callbacks.toList().forEach { it.onLoaded(this) }
            }
            ACTION_LOAD_PAYMENT_REVIEW -> {
                val showForm = params["showForm"].toBoolean()
                callbacks.toList().forEach { it.onLoadPaymentReview(this, showForm) }
            }
            ACTION_AUTHORIZE -> {
                val finalizeRequired = params["finalizeRequired"]?.toBoolean()
                callbacks.toList().forEach { it.onAuthorized(this, approved, authToken, finalizeRequired) }
            }
            ACTION_REAUTHORIZE -> callbacks.toList().forEach { it.onReauthorized(this, approved, authToken) }
            ACTION_FINALIZE -> callbacks.toList().forEach { it.onFinalized(this, approved, authToken) }
        }
    }

    internal companion object {
        const val ACTION_INITIALIZE = "initialize"
        const val ACTION_LOAD = "load"
        const val ACTION_LOAD_PAYMENT_REVIEW = "loadPaymentReview"
        const val ACTION_AUTHORIZE = "authorize"
        const val ACTION_REAUTHORIZE = "reauthorize"
        const val ACTION_FINALIZE = "finalize"
        val ACTIONS = listOf(
            ACTION_INITIALIZE, ACTION_LOAD, ACTION_LOAD_PAYMENT_REVIEW, ACTION_AUTHORIZE, ACTION_REAUTHORIZE, ACTION_FINALIZE
        )
    }
}
