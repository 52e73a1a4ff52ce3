/*
 * Groups the miles and coupon lists of a deal, parsed by Gson through annotations on the backing
 * fields. Any key absent from the JSON leaves its list empty.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Details {
    @field:Expose
    @field:SerializedName("Smart Miles")
    var smartMiles: List<SmartMile> = ArrayList()

    @field:Expose
    @field:SerializedName("Offer Coupon")
    var offerCoupon: List<OfferCoupon> = ArrayList()

    @field:Expose
    @field:SerializedName("Promotion Coupons")
    var promotionCoupons: MutableList<PromotionCoupon> = ArrayList()
}
