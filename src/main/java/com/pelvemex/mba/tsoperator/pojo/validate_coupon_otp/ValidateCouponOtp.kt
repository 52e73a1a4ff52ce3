/*
 * The reply once a coupon OTP is checked. couponAmount is Any, so a JSON number arrives as a
 * Double.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateCouponOtp {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("coupon_amount")
    @Expose
    var couponAmount: Any? = null
}
