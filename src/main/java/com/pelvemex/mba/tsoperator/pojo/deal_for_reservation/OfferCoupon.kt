/*
 * An offer coupon with its code, its description and a round-trip flag; the flag is Boolean?, so a
 * missing key leaves null, not false.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferCoupon {
    @field:Expose
    @field:SerializedName("coupon_code")
    var couponCode: String? = null

    @field:Expose
    @field:SerializedName("description")
    var description: String? = null

    @field:Expose
    @field:SerializedName("is_round_trip")
    var isRoundTrip: Boolean? = null
}
