package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PassengerDetail : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    /**
     * "country code-number", for example "91-9876543210".
     */
    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null

    @SerializedName("ticket_status")
    @Expose
    var ticketStatus: String? = null

    /**
     * Marked on the device when the passenger's seat is picked for cancellation.
     */
    var isCancelled: Boolean = false
}
