/*
 * Gson copies the return leg's JSON keys onto these fields. A key missing from the reply leaves
 * its field null, except paymentMethod and transactionId, which keep "". Serializable lets the
 * whole leg travel between screens. Because the nested boarding, drop-off and passenger objects
 * are serialized with it, each nested type must be Serializable as well.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakUpHashUnderscoce
import java.io.Serializable

/**
 * The return leg of a round-trip ticket, read like the onward one.
 */
class Return : Serializable {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("ticket_number")
    @Expose
    var ticketNumber: String? = null

    @SerializedName("ticket_status")
    @Expose
    var ticketStatus: String? = null

    @SerializedName("origin")
    @Expose
    var origin: String? = null

    @SerializedName("origin_id")
    @Expose
    var originId: Int? = null

    @SerializedName("destination")
    @Expose
    var destination: String? = null

    @SerializedName("reservation_id")
    @Expose
    var reservationId: Int? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    @SerializedName("arr_time")
    @Expose
    var arrTime: String? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("bus_type")
    @Expose
    var busType: String? = null

    @SerializedName("service_number")
    @Expose
    var serviceNumber: String? = null

    @SerializedName("boarding_details")
    @Expose
    var boardingDetails: BoardingDetails? = null

    @SerializedName("drop_off_details")
    @Expose
    var dropOffDetails: DropOffDetails? = null

    /**
     * Each entry also carries the device-only isCancelled flag, which Gson never fills from this
     * reply.
     */
    @SerializedName("passenger_details")
    @Expose
    var passengerDetails: List<PassengerDetail>? = null

    @SerializedName("fare_break_up_hash")
    @Expose
    var fareBreakUpHash: FareBreakUpHashUnderscoce? = null

    @SerializedName("is_ephone_booking")
    @Expose
    var isEPhoneBooking: Boolean? = null

    /**
     * Typed Any so that Gson accepts a number or a string. A JSON number arrives as a Double, for
     * example 450 becomes 450.0, so format it before showing it.
     */
    @SerializedName("total_fare")
    @Expose
    var totalFare: Any? = null

    /**
     * Starts as "", but a JSON null under this key sets it to null, so callers must handle both.
     */
    @SerializedName("payment_method")
    @Expose
    var paymentMethod: String? = ""

    @SerializedName("transaction_id")
    @Expose
    var transactionId: String? = ""
}
