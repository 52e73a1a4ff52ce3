/*
 * Holds the fields of a new account, which Gson writes under the snake_case keys named in
 * @SerializedName. Every field is a String, including the date of birth and the OTP, so this class
 * checks no format, length or range. Callers fill the fields through the setters before the object
 * is serialized.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;

    @SerializedName("password")
    @Expose
    private String password;

    /**
     * Sent alongside password; nothing here compares the two.
     */
    @SerializedName("password_confirmation")
    @Expose
    private String passwordConfirmation;

    /**
     * Free text, sent in whatever date format the caller writes.
     */
    @SerializedName("dob")
    @Expose
    private String dob;

    /**
     * "M" or "F"
     */
    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * This value and otpKey are sent together; otpKey has the same JSON name, "otp_key", as the
     * field of the validate_mobile Body reply.
     */
    @SerializedName("otp")
    @Expose
    private String otp;

    @SerializedName("otp_key")
    @Expose
    private String otpKey;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordConfirmation() {
        return passwordConfirmation;
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        this.passwordConfirmation = passwordConfirmation;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getOtpKey() {
        return otpKey;
    }

    public void setOtpKey(String otpKey) {
        this.otpKey = otpKey;
    }
}
