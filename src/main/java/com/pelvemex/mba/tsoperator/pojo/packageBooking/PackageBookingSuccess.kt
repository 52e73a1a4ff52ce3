/*
 * Reply to a package booking: a numeric code and a message, each null if absent.
 */
package com.pelvemex.mba.tsoperator.pojo.packageBooking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PackageBookingSuccess {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
