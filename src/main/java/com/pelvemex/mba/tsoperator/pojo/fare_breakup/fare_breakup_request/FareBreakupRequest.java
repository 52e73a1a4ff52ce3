/*
 * Request body for a fare quote: the chosen seats and their count, the boarding and drop-off
 * points for the outward and return legs, the passenger titles, and each discount to apply. Gson
 * serializes the fields directly, so each @SerializedName string is the key that is sent and the
 * accessors only set values. Null fields are left out of the body unless the Gson instance enables
 * serializeNulls, so leaving the return fields null sends no return-leg keys.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FareBreakupRequest {

    /**
     * Seat labels as strings, sent in the list's own order.
     */
    @SerializedName("seat_numbers")
    @Expose
    private List<String> seatNumbers;

    /**
     * Set separately from seatNumbers; nothing here keeps it equal to that list's size, so two
     * seats in the list with noOfSeats 1 go out exactly as given.
     */
    @SerializedName("no_of_seats")
    @Expose
    private Integer noOfSeats;

    @SerializedName("return_seat_numbers")
    @Expose
    private List<String> returnSeatNumbers;

    @SerializedName("boarding_at")
    @Expose
    private String boardingAt;

    /**
     * The key drop_off has an underscore but return_dropoff below has none; each must match the
     * server's key as written.
     */
    @SerializedName("drop_off")
    @Expose
    private String dropOff;

    @SerializedName("return_boarding_at")
    @Expose
    private String returnBoardingAt;

    @SerializedName("return_dropoff")
    @Expose
    private String returnDropoff;

    /**
     * Serialized as a nested object of the PassengerTitles type, as are previous_pnr_details and
     * promo_coupon.
     */
    @SerializedName("passenger_titles")
    @Expose
    private PassengerTitles passengerTitles;

    @SerializedName("previous_pnr_details")
    @Expose
    private PreviousPnrDetails previousPnrDetails;

    @SerializedName("offer_coupon")
    @Expose
    private String offerCoupon;

    @SerializedName("promo_coupon")
    @Expose
    private PromoCoupon promoCoupon;

    /**
     * Sent as a JSON string, not a boolean, because the field is a String; the same holds for
     * use_ediscount.
     */
    @SerializedName("use_smart_miles")
    @Expose
    private String useSmartMiles;

    @SerializedName("priv_card_number")
    @Expose
    private String privCardNumber;

    @SerializedName("use_ediscount")
    @Expose
    private String useEDiscount;

    /**
     * Each CouponDetails becomes an object with coupon_code and email; an empty list is sent as
     * [], whereas null drops the key.
     */
    @SerializedName("coupon_details")
    @Expose
    private List<CouponDetails> couponDetails;

    public List<String> getSeatNumbers() {
        return seatNumbers;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in the next
     * serialization.
     */
    public void setSeatNumbers(List<String> seatNumbers) {
        this.seatNumbers = seatNumbers;
    }

    public Integer getNoOfSeats() {
        return noOfSeats;
    }

    public void setNoOfSeats(Integer noOfSeats) {
        this.noOfSeats = noOfSeats;
    }

    public List<String> getReturnSeatNumbers() {
        return returnSeatNumbers;
    }

    public void setReturnSeatNumbers(List<String> returnSeatNumbers) {
        this.returnSeatNumbers = returnSeatNumbers;
    }

    public String getBoardingAt() {
        return boardingAt;
    }

    public void setBoardingAt(String boardingAt) {
        this.boardingAt = boardingAt;
    }

    public String getDropOff() {
        return dropOff;
    }

    public void setDropOff(String dropOff) {
        this.dropOff = dropOff;
    }

    public String getReturnBoardingAt() {
        return returnBoardingAt;
    }

    public void setReturnBoardingAt(String returnBoardingAt) {
        this.returnBoardingAt = returnBoardingAt;
    }

    public String getReturnDropoff() {
        return returnDropoff;
    }

    public void setReturnDropoff(String returnDropoff) {
        this.returnDropoff = returnDropoff;
    }

    public PassengerTitles getPassengerTitles() {
        return passengerTitles;
    }

    public void setPassengerTitles(PassengerTitles passengerTitles) {
        this.passengerTitles = passengerTitles;
    }

    public PreviousPnrDetails getPreviousPnrDetails() {
        return previousPnrDetails;
    }

    public void setPreviousPnrDetails(PreviousPnrDetails previousPnrDetails) {
        this.previousPnrDetails = previousPnrDetails;
    }

    public String getOfferCoupon() {
        return offerCoupon;
    }

    public void setOfferCoupon(String offerCoupon) {
        this.offerCoupon = offerCoupon;
    }

    public PromoCoupon getPromoCoupon() {
        return promoCoupon;
    }

    public void setPromoCoupon(PromoCoupon promoCoupon) {
        this.promoCoupon = promoCoupon;
    }

    public String getUseSmartMiles() {
        return useSmartMiles;
    }

    public void setUseSmartMiles(String useSmartMiles) {
        this.useSmartMiles = useSmartMiles;
    }

    public String getPrivCardNumber() {
        return privCardNumber;
    }

    public void setPrivCardNumber(String privCardNumber) {
        this.privCardNumber = privCardNumber;
    }

    public String getUseEDiscount() {
        return useEDiscount;
    }

    public void setUseEDiscount(String useEDiscount) {
        this.useEDiscount = useEDiscount;
    }

    public List<CouponDetails> getCouponDetails() {
        return couponDetails;
    }

    public void setCouponDetails(List<CouponDetails> couponDetails) {
        this.couponDetails = couponDetails;
    }
}
