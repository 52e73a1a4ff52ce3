/*
 * Reply to a bookings lookup: a numeric code, a message, and a body whose transactions list holds
 * each booking.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookingModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("body")
    @Expose
    var body: Body? = null
}
