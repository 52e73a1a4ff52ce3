// Stand-in for Razorpay's PaymentData (com.razorpay:checkout), part of a billing service that can't be
// had here: what Checkout hands back with its result. The Checkout stand-in answers unpaid, so its
// payment id is null unless a test has set Checkout.answer to say paid.
package com.razorpay

class PaymentData(val paymentId: String?)
