// Stand-in for Razorpay's PaymentResultWithDataListener (com.razorpay:checkout), part of a billing
// service that can't be had here: the activity that opens Checkout receives its result through it.
// The Checkout stand-in answers unpaid (onPaymentError) unless a test says paid.
package com.razorpay

interface PaymentResultWithDataListener {
    fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?)
    fun onPaymentError(code: Int, description: String?, paymentData: PaymentData?)
}
