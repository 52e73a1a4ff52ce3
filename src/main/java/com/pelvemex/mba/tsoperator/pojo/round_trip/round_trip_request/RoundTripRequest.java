/*
 * Body of the round-trip booking request, built from passenger seats, the contact, GST details and
 * several coupon and discount blocks, each written by Gson under its snake_case key. The member
 * types come from the e-ticket, fare-breakup, pin-code and seats packages, so changing any of
 * those classes changes this JSON as well. Setters keep the references they are given rather than
 * copies.
 */
package com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail;
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams;
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails;
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail;
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail;
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails;
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails;
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse;
import com.pelvemex.mba.tsoperator.pojo.seats.Seats;
import java.util.List;

/**
 * Booking request for both legs of a round trip.
 */
public class RoundTripRequest {

    /**
     * A single list for all seats; each Seats entry carries its own is_round_trip_seat flag.
     */
    @SerializedName("seat_details")
    @Expose
    private List<Seats> seatDetails;

    @SerializedName("contact_detail")
    @Expose
    private ContactDetail contactDetail;

    @SerializedName("passenger_gst_details")
    @Expose
    private PassengerGstDetails passengerGstDetails;

    /**
     * For every list here, null and empty differ: a null list is omitted unless nulls are
     * serialized, while an empty one is written as [].
     */
    @SerializedName("coupon_details")
    @Expose
    private List<CouponDetails> couponDetails;

    @SerializedName("smart_miles_details")
    @Expose
    private List<SmartMilesDetails> smartMilesDetails;

    @SerializedName("previous_pnr_detail")
    @Expose
    private PreviousPnrDetail previousPnrDetail;

    @SerializedName("promotion_coupon_detail")
    @Expose
    private PromotionCouponDetail promotionCouponDetail;

    @SerializedName("offer_coupon_details")
    @Expose
    private List<OfferCouponDetailsParams> offerCouponDetails;

    /**
     * Reuses the pin-code details type (pin_code, state, city) as the GST info. The Java name
     * keeps the underscore, so its accessors are getGst_info and setGst_info.
     */
    @SerializedName("gst_info")
    @Expose
    private PinCodeDetailsResponse gst_info;

    public List<Seats> getSeatDetails() {
        return seatDetails;
    }

    /**
     * Keeps the caller's list, so adding or removing seats afterwards changes what gets sent.
     */
    public void setSeatDetails(List<Seats> seatDetails) {
        this.seatDetails = seatDetails;
    }

    public ContactDetail getContactDetail() {
        return contactDetail;
    }

    public void setContactDetail(ContactDetail contactDetail) {
        this.contactDetail = contactDetail;
    }

    public PassengerGstDetails getPassengerGstDetails() {
        return passengerGstDetails;
    }

    public void setPassengerGstDetails(PassengerGstDetails passengerGstDetails) {
        this.passengerGstDetails = passengerGstDetails;
    }

    public List<CouponDetails> getCouponDetails() {
        return couponDetails;
    }

    public void setCouponDetails(List<CouponDetails> couponDetails) {
        this.couponDetails = couponDetails;
    }

    public List<SmartMilesDetails> getSmartMilesDetails() {
        return smartMilesDetails;
    }

    public void setSmartMilesDetails(List<SmartMilesDetails> smartMilesDetails) {
        this.smartMilesDetails = smartMilesDetails;
    }

    public PreviousPnrDetail getPreviousPnrDetail() {
        return previousPnrDetail;
    }

    public void setPreviousPnrDetail(PreviousPnrDetail previousPnrDetail) {
        this.previousPnrDetail = previousPnrDetail;
    }

    public PromotionCouponDetail getPromotionCouponDetail() {
        return promotionCouponDetail;
    }

    public void setPromotionCouponDetail(PromotionCouponDetail promotionCouponDetail) {
        this.promotionCouponDetail = promotionCouponDetail;
    }

    public List<OfferCouponDetailsParams> getOfferCouponDetails() {
        return offerCouponDetails;
    }

    public void setOfferCouponDetails(List<OfferCouponDetailsParams> offerCouponDetails) {
        this.offerCouponDetails = offerCouponDetails;
    }

    public PinCodeDetailsResponse getGst_info() {
        return gst_info;
    }

    public void setGst_info(PinCodeDetailsResponse gst_info) {
        this.gst_info = gst_info;
    }
}
