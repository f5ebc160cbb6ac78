/*
 * Drop-in service that turns the submitted payment data into a map and passes it to the Flutter
 * result waiting in AdyenPayPlugin, and always tells the drop-in that the flow finished. The map
 * is delivered on the UI thread. Afterwards the shared pending result and current method are
 * cleared, so a later call finds nothing to answer.
 */
package com.branono.plugin

import android.util.Log
import com.adyen.checkout.components.model.payments.request.CardPaymentMethod
import com.adyen.checkout.dropin.service.DropInService
import com.adyen.checkout.dropin.service.DropInServiceResult
import com.branono.zeelool.JsonMapConverter.Companion.toMap
import org.json.JSONObject

class NextrMarDropInService : DropInService() {
    val logTag = "NextrMarDropInService"
    override fun makeDetailsCall(actionComponentData: JSONObject): DropInServiceResult {
        Log.i("makeDetailsCall", "${actionComponentData}")
        return DropInServiceResult.Finished("Authorised")
    }

    override fun makePaymentsCall(paymentComponentData: JSONObject): DropInServiceResult {
        Log.i("makePaymentsCall", "${paymentComponentData}")
        if (AdyenPayPlugin.pendingResult != null) {
            val paymentResult = HashMap<String, Any?>()
            // With no paymentMethod object the call fails without reading the JSON any further.
            if (!paymentComponentData.has("paymentMethod")) {
                paymentResult["status"] = "failed"
            } else {
                try {
                    val type = paymentComponentData.getJSONObject("paymentMethod").getString("type")
                    // Non-card types report only their type, and no status key is set.
                    if (type != "scheme") {
                        paymentResult["type"] = type
                    } else {
                        val method =
                            CardPaymentMethod.SERIALIZER.deserialize(paymentComponentData.getJSONObject("paymentMethod"))

                        paymentResult["status"] = "success"
                        paymentResult["payment_method"] =
                            paymentComponentData.getJSONObject("paymentMethod")
                                .toMap()
                        // getBoolean throws if storePaymentMethod is absent. The catch then
                        // overwrites status with failed, while payment_method stays in the map.
                        paymentResult["storePaymentMethod"] =
                            paymentComponentData.getBoolean("storePaymentMethod")
                    }
                } catch (e: java.lang.Exception) {
                    paymentResult["status"] = "failed"
                }
            }

            // If the activity is null, nothing is sent and the pending result stays set.
            AdyenPayPlugin.activity?.runOnUiThread { sendResultToFlutter(paymentResult) }
        }
        return DropInServiceResult.Finished("Authorised")
    }

    companion object {
        fun sendResultToFlutter(paymentResult: HashMap<String, Any?>) {
            AdyenPayPlugin.pendingResult?.success(paymentResult)
            AdyenPayPlugin.pendingResult = null
            AdyenPayPlugin.currentMethod = null
        }
    }

}
