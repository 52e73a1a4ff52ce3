/*
 * One promotion coupon with flags for trip kind and wallet use, a date window, the dates it skips
 * and the services it covers. The explicit field target puts the annotations on the backing
 * fields, where Gson reads them.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromotionCoupon {
    @field:Expose
    @field:SerializedName("coupon_code")
    var couponCode: String? = null

    @field:Expose
    @field:SerializedName("description")
    var description: String? = null

    /**
     * Each Boolean? stays null when its key is missing, so a check for false does not catch an
     * absent flag.
     */
    @field:Expose
    @field:SerializedName("is_round_trip")
    var isRoundTrip: Boolean? = null

    @field:Expose
    @field:SerializedName("is_all_trip")
    var isAllTrip: Boolean? = null

    @field:Expose
    @field:SerializedName("exclude_wallet")
    var excludeWallet: Boolean? = null

    /**
     * "issue" or "travel": which date must fall between startDate and endDate (yyyy-MM-dd).
     */
    @field:Expose
    @field:SerializedName("date_type")
    var dateType: String? = null

    @field:Expose
    @field:SerializedName("start_date")
    var startDate: String? = null

    @field:Expose
    @field:SerializedName("end_date")
    var endDate: String? = null

    /**
     * Null when the key is absent, which is not the same as an empty list.
     */
    @field:Expose
    @field:SerializedName("skip_dates")
    var skipDates: List<String>? = null

    /**
     * Comma-separated service ids the coupon applies to.
     */
    @field:Expose
    @field:SerializedName("routes")
    var routes: String? = null

    @field:Expose
    @field:SerializedName("discount_applicable_on")
    var discountApplicableOn: String? = null
}
