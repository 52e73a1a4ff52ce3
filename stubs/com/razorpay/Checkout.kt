// Stand-in for Razorpay's Checkout (com.razorpay:checkout), a billing service that can't be had here:
// only the members the app calls. It takes no payment: open() reports a failed payment to the
// activity, as the gateway would after its checkout closes. Only a test may set answer to say paid.
package com.razorpay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

class Checkout {

    /** The key names the merchant to the gateway, which is not reached here. */
    fun setKeyID(keyId: String) {
    }

    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as? PaymentResultWithDataListener ?: return
        Handler(Looper.getMainLooper()).post {
            if (answer(options)) {
                val paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").take(14)
                listener.onPaymentSuccess(paymentId, PaymentData(paymentId))
            } else {
                listener.onPaymentError(PAYMENT_FAILED, "Payment failed", PaymentData(null))
            }
        }
    }

    companion object {
        private const val PAYMENT_FAILED = 0

        /** Says whether the checkout of these options is paid: never, unless a test sets it. */
        @JvmStatic
        var answer: (options: JSONObject) -> Boolean = { false }
    }
}
