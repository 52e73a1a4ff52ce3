/*
 * Gson writes each passenger field under its snake_case key when a booking request is built. The
 * class is also Serializable because SeatDetails keeps lists of it, so any new field must be
 * serializable too.
 */
package com.pelvemex.mba.tsoperator.pojo.seats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One passenger's seat in a booking request.
 */
public class Seats implements Serializable {

    /**
     * Boxed, so null means unset. By default Gson leaves a null out of the JSON rather than
     * sending false, and unboxing null in a condition throws NullPointerException.
     */
    @SerializedName("is_primary")
    @Expose
    private Boolean primary;

    @SerializedName("seat_number")
    @Expose
    private String seatNumber;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * "Mr" or "Ms"
     */
    @SerializedName("sex")
    @Expose
    private String sex;

    /**
     * Age is text, so it is sent as a JSON string, for example "30" rather than 30.
     */
    @SerializedName("age")
    @Expose
    private String age;

    /**
     * Fare amounts are Doubles written as JSON numbers with a fraction, so 450 goes out as 450.0.
     */
    @SerializedName("fare")
    @Expose
    private Double fare;

    @SerializedName("additional_fare")
    @Expose
    private Double additionalFare;

    @SerializedName("discount_amount")
    @Expose
    private Double discountAmount;

    /**
     * Per-seat flag, so one list can mix seats marked true and false.
     */
    @SerializedName("is_round_trip_seat")
    @Expose
    private Boolean roundTripSeat;

    @SerializedName("id_card_type")
    @Expose
    private String idCardType;

    @SerializedName("id_card_number")
    @Expose
    private String idCardNumber;

    @SerializedName("nationality")
    @Expose
    private String nationality;

    /**
     * Passport dates are plain strings; this class fixes no format and parses nothing.
     */
    @SerializedName("passport_issue_date")
    @Expose
    private String passportIssueDate;

    @SerializedName("passport_expiry_date")
    @Expose
    private String passportExpiryDate;

    @SerializedName("place_of_issue")
    @Expose
    private String placeOfIssue;

    public Boolean getPrimary() {
        return primary;
    }

    /**
     * Returns the same field as getPrimary. Gson reads fields, not these methods, so either
     * accessor can be called without changing the JSON.
     */
    public Boolean isPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Double getFare() {
        return fare;
    }

    public void setFare(Double fare) {
        this.fare = fare;
    }

    public Double getAdditionalFare() {
        return additionalFare;
    }

    public void setAdditionalFare(Double additionalFare) {
        this.additionalFare = additionalFare;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Boolean getRoundTripSeat() {
        return roundTripSeat;
    }

    /**
     * Same value as getRoundTripSeat; a null result throws if it is unboxed into a boolean.
     */
    public Boolean isRoundTripSeat() {
        return roundTripSeat;
    }

    public void setRoundTripSeat(Boolean roundTripSeat) {
        this.roundTripSeat = roundTripSeat;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getPassportIssueDate() {
        return passportIssueDate;
    }

    public void setPassportIssueDate(String passportIssueDate) {
        this.passportIssueDate = passportIssueDate;
    }

    public String getPassportExpiryDate() {
        return passportExpiryDate;
    }

    public void setPassportExpiryDate(String passportExpiryDate) {
        this.passportExpiryDate = passportExpiryDate;
    }

    public String getPlaceOfIssue() {
        return placeOfIssue;
    }

    public void setPlaceOfIssue(String placeOfIssue) {
        this.placeOfIssue = placeOfIssue;
    }
}
