/*
 * One coupon entry of a booking request, used by both the cash_coupon_details and
 * offer_coupon_details lists: a code, an email and a phone number.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferCouponDetailsParams {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("phone_number")
    @Expose
    var phoneNumber: String? = null
}
