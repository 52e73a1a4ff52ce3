/*
 * A smart-miles entry of a booking request that carries a discount amount as a string; Gson reads
 * the field directly, so the accessors do not set the key.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SmartMilesDetails {

    @SerializedName("discount_amount")
    @Expose
    private String discountAmount;

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }
}
