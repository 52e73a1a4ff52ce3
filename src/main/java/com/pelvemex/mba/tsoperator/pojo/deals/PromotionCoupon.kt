/*
 * A deal shown to the customer: which bookings it applies to and its description, each null when
 * its key is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.deals

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromotionCoupon {
    /**
     * For example "1st booking".
     */
    @SerializedName("applicable_bookings")
    @Expose
    var applicableBookings: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null
}
