/*
 * Holds a coupon code and ID-proof details for the fare-breakup request, both as plain strings. A
 * null value is left out of the JSON unless the Gson instance is set to serialize nulls.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromoCoupon {

    @SerializedName("coupon_code")
    @Expose
    private String couponCode;

    @SerializedName("id_proof_details")
    @Expose
    private String idProofDetails;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getIdProofDetails() {
        return idProofDetails;
    }

    public void setIdProofDetails(String idProofDetails) {
        this.idProofDetails = idProofDetails;
    }
}
