/*
 * Password-reset request: the key, the new password twice, an OTP and a mobile number, plus
 * action, controller and format strings, each written under its snake_case key. Setters store
 * values as given; nothing here compares new_password with confirm_password or checks the OTP.
 */
package com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {

    /**
     * Same JSON name as the key field in the forgot-password response body.
     */
    @SerializedName("key")
    @Expose
    private String key;

    @SerializedName("new_password")
    @Expose
    private String newPassword;

    @SerializedName("confirm_password")
    @Expose
    private String confirmPassword;

    /**
     * The OTP is a String, so leading zeros survive: "0123" is sent as "0123", whereas a numeric
     * type would send 123.
     */
    @SerializedName("new_otp")
    @Expose
    private String newOtp;

    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;

    @SerializedName("action")
    @Expose
    private String action;

    @SerializedName("controller")
    @Expose
    private String controller;

    @SerializedName("format")
    @Expose
    private String format;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getNewOtp() {
        return newOtp;
    }

    public void setNewOtp(String newOtp) {
        this.newOtp = newOtp;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
