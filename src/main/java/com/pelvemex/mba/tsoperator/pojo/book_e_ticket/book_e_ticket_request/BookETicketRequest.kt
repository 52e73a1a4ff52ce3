/*
 * Request body for booking an e-ticket: the seats, the contact details and each kind of discount,
 * each nested under its own key. Gson leaves out null fields unless serializeNulls is enabled, so
 * a discount that was not chosen sends no key at all. cash_coupon_details and offer_coupon_details
 * share the OfferCouponDetailsParams type, and gst_info reuses PinCodeDetailsResponse as its
 * payload.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

class BookETicketRequest {
    @SerializedName("seat_details")
    @Expose
    var seatDetails: ArrayList<Seats>? = null

    @SerializedName("contact_detail")
    @Expose
    var contactDetail: ContactDetail? = null

    @SerializedName("privilege_card_details")
    @Expose
    var privilegeCardDetails: PrivilegeCardDetails? = null

    @SerializedName("passenger_gst_details")
    @Expose
    var passengerGstDetails: PassengerGstDetails? = null

    @SerializedName("cash_coupon_details")
    @Expose
    var cashCouponDetails: ArrayList<OfferCouponDetailsParams>? = null

    @SerializedName("offer_coupon_details")
    @Expose
    var offerCouponDetails: ArrayList<OfferCouponDetailsParams>? = null

    /**
     * A list of SmartMilesDetails entries, each carrying one discount amount.
     */
    @SerializedName("smart_miles_details")
    @Expose
    var smartMilesDetails: ArrayList<SmartMilesDetails>? = null

    @SerializedName("previous_pnr_detail")
    @Expose
    var previousPnrDetail: PreviousPnrDetail? = null

    @SerializedName("promotion_coupon_detail")
    @Expose
    var promotionCouponDetail: PromotionCouponDetail? = null

    @SerializedName("gst_info")
    @Expose
    var gst_info: PinCodeDetailsResponse? = null
}
