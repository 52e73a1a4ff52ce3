/*
 * Holds a previous PNR and a phone number for the fare-breakup request. Gson reads and writes each
 * field under its @SerializedName key, so renaming a Java field leaves the JSON unchanged.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreviousPnrDetails {

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    @SerializedName("previous_pnr")
    @Expose
    private String previousPnr;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPreviousPnr() {
        return previousPnr;
    }

    public void setPreviousPnr(String previousPnr) {
        this.previousPnr = previousPnr;
    }
}
