/*
 * Contact block of a booking request: the emergency name, email and mobile number, all kept as
 * String, so a leading zero or plus sign in the number goes out unchanged.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactDetail {
    @SerializedName("emergency_name")
    @Expose
    var emergencyName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
