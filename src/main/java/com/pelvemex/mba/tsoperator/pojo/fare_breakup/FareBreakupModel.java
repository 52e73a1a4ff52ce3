/*
 * Decodes a fare quote reply: a code, an error message, the nested break-up decoded into
 * FareBreakUpHashUnderscoce, and a flat set of amounts and balances. Several amount keys appear
 * both here and inside fare_break_up_hash. Gson fills each copy only from its own level, so the
 * two can differ and either can be null. Fields are set by reflection, so the accessors do not
 * affect the JSON keys.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fare quote. Amounts are JSON numbers, which Gson reads as Double; a non-empty message means
 * the quote failed.
 */
public class FareBreakupModel {

    /**
     * An Integer, so a JSON number such as 200 decodes but a fractional value makes decoding
     * throw; a missing key leaves null, and unboxing that to int without a check throws.
     */
    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * The nested object is null when the reply carries no fare_break_up_hash, so reading any of
     * its amounts needs a null check first.
     */
    @SerializedName("fare_break_up_hash")
    @Expose
    private FareBreakUpHashUnderscoce fareBreakUpHash;

    /**
     * The top-level copy of payble_amount; the nested object has its own, and nothing here keeps
     * the two equal.
     */
    @SerializedName("payble_amount")
    @Expose
    private Object paybleAmount;

    @SerializedName("net_payble_amount_phonebooking")
    @Expose
    private Object netPaybleAmountPhonebooking;

    @SerializedName("ticket_fare")
    @Expose
    private Object ticketFare;

    @SerializedName("service_tax_amount")
    @Expose
    private Object serviceTaxAmount;

    /**
     * The key is ebooking_discount, without the underscore that e_booking_discount has in the
     * nested object; the getter here is getEbookingDiscount.
     */
    @SerializedName("ebooking_discount")
    @Expose
    private Object ebookingDiscount;

    @SerializedName("cash_coupon")
    @Expose
    private Object cashCoupon;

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

    /**
     * transaction_charges, usable_promotional_balance, pre_post_balance, wallet_balance and
     * cancel_protect_charge exist only at this level, while cc_charges exists in both.
     */
    @SerializedName("transaction_charges")
    @Expose
    private Object transactionCharges;

    @SerializedName("cc_charges")
    @Expose
    private Object ccCharges;

    /**
     * Untyped like the amounts: a balance of 0 arrives as 0.0, so an equality test against the
     * Integer 0 is false even when the balance is zero.
     */
    @SerializedName("usable_promotional_balance")
    @Expose
    private Object usablePromotionalBalance;

    @SerializedName("pre_post_balance")
    @Expose
    private Object prePostBalance;

    @SerializedName("wallet_balance")
    @Expose
    private Object walletBalance;

    @SerializedName("cancel_protect_charge")
    @Expose
    private Object cancelProtectCharge;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * Null when the key is absent, so test for null as well as for an empty string.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public FareBreakUpHashUnderscoce getFareBreakUpHash() {
        return fareBreakUpHash;
    }

    public void setFareBreakUpHash(FareBreakUpHashUnderscoce fareBreakUpHash) {
        this.fareBreakUpHash = fareBreakUpHash;
    }

    public Object getPaybleAmount() {
        return paybleAmount;
    }

    /**
     * Setters accept any Object; if this model is serialized, a value set here goes out by its
     * runtime type, and nothing turns it back into a number.
     */
    public void setPaybleAmount(Object paybleAmount) {
        this.paybleAmount = paybleAmount;
    }

    public Object getNetPaybleAmountPhonebooking() {
        return netPaybleAmountPhonebooking;
    }

    public void setNetPaybleAmountPhonebooking(Object netPaybleAmountPhonebooking) {
        this.netPaybleAmountPhonebooking = netPaybleAmountPhonebooking;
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

    public Object getEbookingDiscount() {
        return ebookingDiscount;
    }

    public void setEbookingDiscount(Object ebookingDiscount) {
        this.ebookingDiscount = ebookingDiscount;
    }

    public Object getCashCoupon() {
        return cashCoupon;
    }

    public void setCashCoupon(Object cashCoupon) {
        this.cashCoupon = cashCoupon;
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

    public Object getTransactionCharges() {
        return transactionCharges;
    }

    public void setTransactionCharges(Object transactionCharges) {
        this.transactionCharges = transactionCharges;
    }

    public Object getCcCharges() {
        return ccCharges;
    }

    public void setCcCharges(Object ccCharges) {
        this.ccCharges = ccCharges;
    }

    public Object getUsablePromotionalBalance() {
        return usablePromotionalBalance;
    }

    public void setUsablePromotionalBalance(Object usablePromotionalBalance) {
        this.usablePromotionalBalance = usablePromotionalBalance;
    }

    public Object getPrePostBalance() {
        return prePostBalance;
    }

    public void setPrePostBalance(Object prePostBalance) {
        this.prePostBalance = prePostBalance;
    }

    public Object getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(Object walletBalance) {
        this.walletBalance = walletBalance;
    }

    public Object getCancelProtectCharge() {
        return cancelProtectCharge;
    }

    public void setCancelProtectCharge(Object cancelProtectCharge) {
        this.cancelProtectCharge = cancelProtectCharge;
    }
}
