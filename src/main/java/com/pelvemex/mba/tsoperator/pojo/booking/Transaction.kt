/*
 * Decoded from the transactions list of a bookings reply; every field is nullable and stays null
 * when its key is missing. It implements Serializable, and all of its fields are String or
 * Boolean, so instances serialize with no extra work.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One booking of the customer.
 */
class Transaction : Serializable {
    @SerializedName("pnr_number")
    @Expose
    var pnrNumber: String? = null

    @SerializedName("origin_name")
    @Expose
    var originName: String? = null

    @SerializedName("destination_name")
    @Expose
    var destinationName: String? = null

    /**
     * yyyy-MM-dd
     */
    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    @SerializedName("time")
    @Expose
    var time: String? = null

    /**
     * "Booked", "Cancelled", "Partially Cancelled", ...
     */
    @SerializedName("transaction_status")
    @Expose
    var transactionStatus: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    /**
     * Boolean?, so a missing key gives null, which is not the same as false.
     */
    @SerializedName("is_ephone_booking")
    @Expose
    var isEPhoneBooking: Boolean? = null

    @SerializedName("boarding_point")
    @Expose
    var boardingPoint: String? = null

    @SerializedName("landmark")
    @Expose
    var landmark: String? = null

    /**
     * The coordinates stay as the text received; turning them into numbers needs parsing, which
     * throws on an empty or non-numeric string.
     */
    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null
}
