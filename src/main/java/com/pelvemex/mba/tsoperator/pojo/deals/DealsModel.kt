/*
 * A deals reply that holds the promotion_coupons list; null when that key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.deals

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DealsModel {
    @SerializedName("promotion_coupons")
    @Expose
    var promotionCoupons: List<PromotionCoupon>? = null
}
