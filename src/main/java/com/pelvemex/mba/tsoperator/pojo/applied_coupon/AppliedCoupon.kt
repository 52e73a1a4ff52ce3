package com.pelvemex.mba.tsoperator.pojo.applied_coupon

/**
 * A cash coupon the passenger has applied to this booking.
 */
class AppliedCoupon {
    var couponCode: String? = null

    var couponPrice: String? = null

    var email: String? = null

    var phoneNumber: String? = null
}
