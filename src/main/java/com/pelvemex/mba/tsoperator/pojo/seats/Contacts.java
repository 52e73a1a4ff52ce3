/*
 * Contact details for a booking: an emergency name, an email and a mobile number. It implements
 * Serializable because the Serializable SeatDetails holds it; a field of a non-serializable type
 * would make writing SeatDetails throw NotSerializableException.
 */
package com.pelvemex.mba.tsoperator.pojo.seats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Contacts implements Serializable {

    @SerializedName("emergency_name")
    @Expose
    private String emergencyName;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;

    public String getEmergencyName() {
        return emergencyName;
    }

    public void setEmergencyName(String emergencyName) {
        this.emergencyName = emergencyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
