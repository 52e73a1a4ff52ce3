/*
 * One entry of the coupon_details list of a fare quote request: a coupon code and an email, sent
 * under coupon_code and email.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponDetails {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null
}
