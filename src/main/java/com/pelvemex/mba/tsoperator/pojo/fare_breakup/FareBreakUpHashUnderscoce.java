/*
 * Holds the nested fare_break_up_hash object of a fare quote, one untyped field for each amount
 * key. Gson fills the fields directly by reflection, matching each @SerializedName key, so the
 * accessors play no part in decoding. Because every field is Object, callers must check the
 * runtime type: a base_fare of 450 arrives as 450.0, and toString gives "450.0", not "450". A
 * missing key leaves its field null. Java serialization of an instance works only while each field
 * holds a serializable value such as Double or String.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The fare break-up of a quote or a ticket. Amounts are JSON numbers, which Gson reads as Double.
 */
public class FareBreakUpHashUnderscoce implements Serializable {

    @SerializedName("base_fare")
    @Expose
    private Object baseFare;

    @SerializedName("ticket_fare")
    @Expose
    private Object ticketFare;

    @SerializedName("service_tax_amount")
    @Expose
    private Object serviceTaxAmount;

    @SerializedName("cc_charges")
    @Expose
    private Object ccCharges;

    /**
     * The key here is e_booking_discount, while the top-level copy in FareBreakupModel uses
     * ebooking_discount; each spelling must match the key that arrives.
     */
    @SerializedName("e_booking_discount")
    @Expose
    private Object eBookingDiscount;

    @SerializedName("offer_discount")
    @Expose
    private Object offerDiscount;

    @SerializedName("previous_pnr_discount")
    @Expose
    private Object previousPnrDiscount;

    @SerializedName("smart_miles_disc")
    @Expose
    private Object smartMilesDisc;

    @SerializedName("privilege_card_discount")
    @Expose
    private Object privilegeCardDiscount;

    @SerializedName("cash_coupon")
    @Expose
    private Object cashCoupon;

    @SerializedName("total_fare")
    @Expose
    private Object totalFare;

    /**
     * The key is spelled payble_amount; renaming the Java field is harmless, but changing this
     * string stops the value from decoding.
     */
    @SerializedName("payble_amount")
    @Expose
    private Object paybleAmount;

    /**
     * This key also appears at the top level of FareBreakupModel; each copy is filled only from
     * its own level of the JSON.
     */
    @SerializedName("net_payble_amount_phonebooking")
    @Expose
    private Object netPaybleAmountPhonebooking;

    public Object getBaseFare() {
        return baseFare;
    }

    /**
     * Setters take any Object, and Gson writes a value by its runtime type, so storing the String
     * "450" would go out as a JSON string, not a number.
     */
    public void setBaseFare(Object baseFare) {
        this.baseFare = baseFare;
    }

    public Object getTicketFare() {
        return ticketFare;
    }

    public void setTicketFare(Object ticketFare) {
        this.ticketFare = ticketFare;
    }

    public Object getServiceTaxAmount() {
        return serviceTaxAmount;
    }

    public void setServiceTaxAmount(Object serviceTaxAmount) {
        this.serviceTaxAmount = serviceTaxAmount;
    }

    public Object getCcCharges() {
        return ccCharges;
    }

    public void setCcCharges(Object ccCharges) {
        this.ccCharges = ccCharges;
    }

    /**
     * getEBookingDiscount and getEbookingDiscount return the same field, so either name reads the
     * one value.
     */
    public Object getEBookingDiscount() {
        return eBookingDiscount;
    }

    public Object getEbookingDiscount() {
        return eBookingDiscount;
    }

    public void setEBookingDiscount(Object eBookingDiscount) {
        this.eBookingDiscount = eBookingDiscount;
    }

    public Object getOfferDiscount() {
        return offerDiscount;
    }

    public void setOfferDiscount(Object offerDiscount) {
        this.offerDiscount = offerDiscount;
    }

    public Object getPreviousPnrDiscount() {
        return previousPnrDiscount;
    }

    public void setPreviousPnrDiscount(Object previousPnrDiscount) {
        this.previousPnrDiscount = previousPnrDiscount;
    }

    public Object getSmartMilesDisc() {
        return smartMilesDisc;
    }

    public void setSmartMilesDisc(Object smartMilesDisc) {
        this.smartMilesDisc = smartMilesDisc;
    }

    public Object getPrivilegeCardDiscount() {
        return privilegeCardDiscount;
    }

    public void setPrivilegeCardDiscount(Object privilegeCardDiscount) {
        this.privilegeCardDiscount = privilegeCardDiscount;
    }

    public Object getCashCoupon() {
        return cashCoupon;
    }

    public void setCashCoupon(Object cashCoupon) {
        this.cashCoupon = cashCoupon;
    }

    public Object getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(Object totalFare) {
        this.totalFare = totalFare;
    }

    public Object getPaybleAmount() {
        return paybleAmount;
    }

    public void setPaybleAmount(Object paybleAmount) {
        this.paybleAmount = paybleAmount;
    }

    public Object getNetPaybleAmountPhonebooking() {
        return netPaybleAmountPhonebooking;
    }

    public void setNetPaybleAmountPhonebooking(Object netPaybleAmountPhonebooking) {
        this.netPaybleAmountPhonebooking = netPaybleAmountPhonebooking;
    }
}
