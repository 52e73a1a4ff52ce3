// Stand-in for Worldline's WLCheckoutActivity (com.weipl.checkout), a billing service that can't be had
// here: only the members the app calls. It shows no checkout and takes no payment: open() reports a
// declined transaction ("0399") to the registered PaymentResponseListener, as the gateway would after
// its checkout closes. Only a test may set answer to say paid ("0300").
package com.weipl.checkout

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class WLCheckoutActivity {

    interface PaymentResponseListener {
        fun wlCheckoutPaymentResponse(response: JSONObject)
        fun wlCheckoutPaymentError(response: JSONObject)
    }

    object Init {
        @JvmStatic
        fun setPaymentResponseListener(listener: PaymentResponseListener) {
            responseListener = listener
        }
    }

    object Init_2 {
        /** The response's "msg" is status code|status|message|transaction id, split by "|". */
        @JvmStatic
        fun open(activity: Activity, request: JSONObject) {
            val txnId = request.optJSONObject("consumerData")?.optString("txnId").orEmpty()
            val msg = if (answer(request)) "0300|success|Transaction successful|$txnId"
            else "0399|failure|Transaction declined|$txnId"
            Handler(Looper.getMainLooper()).post {
                responseListener?.wlCheckoutPaymentResponse(JSONObject().put("msg", msg))
            }
        }
    }

    companion object {
        private var responseListener: PaymentResponseListener? = null

        /** Says whether the checkout of this request is paid: never, unless a test sets it. */
        @JvmStatic
        var answer: (request: JSONObject) -> Boolean = { false }

        /** The checkout has no pages to load ahead here. */
        @JvmStatic
        fun preloadData(context: Context) {
        }
    }
}
