/*
 * The GST registration name and id, sent under passenger_gst_details of a booking request; null
 * fields are left out by default.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PassengerGstDetails {
    @SerializedName("registration_name")
    @Expose
    var registrationName: String? = null

    @SerializedName("gst_id")
    @Expose
    var gstId: String? = null
}
