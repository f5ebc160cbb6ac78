/*
 * Shows a dialog anchored to the bottom of the screen that hosts a KlarnaPaymentView, and reports
 * the outcome through the result held by ResultHolder. The view is driven through a fixed chain:
 * initialize leads to onInitialized, which calls load, and onLoaded then enables the pay button.
 * Pressing the button starts authorize. A token from authorization, reauthorization or
 * finalization is sent with an authorized status and closes the dialog, while cancelling sends a
 * cancel status.
 */
package flutter.amazonlogin

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentsSDKError
import com.branono.zeelool.android.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class KlarnaPaymentDialog(context: Context, private val key: String, private val urlStr: String,
                          private val authorizationData:String?,private val category:String?) : Dialog(context),
    KlarnaPaymentViewCallback {

    private lateinit var paymentView: KlarnaPaymentView
    private lateinit var payBtn: TextView


    /**
     * Makes the window span the full width at the bottom of the screen, with no padding and a
     * transparent background behind the layout.
     */
    init {
        // Adjust the window properties for dialog behavior
        window!!.decorView.setPadding(0, 0, 0, 0)
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.horizontalMargin = 0f

        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        window!!.attributes = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeViews()
    }

    private fun initializeViews() {


        setContentView(R.layout.klarna_payment_dialog)

        paymentView = requireViewById(R.id.klarna_view_dialog)
        // A null or empty category falls back to pay_over_time.
        if (!category.isNullOrEmpty()){
            paymentView.setCategory(category)
        }else{
            paymentView.setCategory("pay_over_time")
        }
        paymentView.registerPaymentViewCallback(this)
        paymentView.initialize(key, urlStr)

        payBtn = requireViewById(R.id.klarna_pay_btn)
        payBtn.setOnClickListener {  handlePayClick(it) }
        // Stays disabled until onLoaded, so it cannot be pressed before the view has content.
        payBtn.setEnabled(false)
    }

    private fun handlePayClick(it: View?) {
        // With authorizationData present, authorize gets true and that data; otherwise it gets
        // false and null.
        if (authorizationData != null) {
            paymentView.authorize(true, authorizationData)
        } else {
            paymentView.authorize(false, null)
        }
        // Disabling the button stops a second authorize while the first is pending. onAuthorized
        // or onErrorOccurred turn it back on.
        payBtn.isEnabled = false
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    override fun onInitialized(view: KlarnaPaymentView) {
        view.load(null)
    }

    override fun onLoaded(view: KlarnaPaymentView) {
        payBtn.setEnabled(true)
    }

    override fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean) {
        Log.d("onLoadPaymentReview",showForm.toString())
    }

    override fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizeRequired: Boolean?) {
        // The button is re-enabled only when authorization was not approved, so the user can try
        // again.
        payBtn.setEnabled(!approved)
        // A null finalizeRequired counts as false.
        if (finalizeRequired == true) {
            view.finalize(null)
        }
        if (authToken != null) {
            val result = mapOf(
                "status" to "authorized",
                "token" to authToken
            )
            // The !! expects ResultHolder to still hold a pending result; if take returns null,
            // this throws.
            ResultHolder.instance.take()!!.success(result)
            dismiss()
        }
    }

    override fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) {
        if (authToken != null) {
            val result = mapOf(
                "status" to "authorized",
                "token" to authToken
            )
            ResultHolder.instance.take()!!.success(result)
            dismiss()
        }
    }

    override fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) {
        if (authToken != null) {
            val result = mapOf(
                "status" to "authorized",
                "token" to authToken
            )
            ResultHolder.instance.take()!!.success(result)
            dismiss()
        }
    }

    override fun onErrorOccurred(view: KlarnaPaymentView, error: KlarnaPaymentsSDKError) {

        Log.d("Klarna Error",error.message)
        payBtn.setEnabled(true)
    }



    /**
     * Dialog.cancel also dismisses, so the callback is unregistered before the cancel status is
     * sent.
     */
    override fun cancel() {
        super.cancel()
        val result = mapOf(
            "status" to "cancel"
        )
        ResultHolder.instance.take()!!.success(result)
    }

    override fun dismiss() {
        super.dismiss()
        paymentView.unregisterPaymentViewCallback(this)
    }
}
