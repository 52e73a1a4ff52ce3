package com.pelvemex.mba.tsoperator.pojo.pincodeDetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The GST address of the booking, sent with it.
 */
class PinCodeDetailsResponse {
    @SerializedName("pin_code")
    @Expose
    var pinCode: String? = null

    @SerializedName("state")
    @Expose
    var state: String? = null

    @SerializedName("city")
    @Expose
    var city: String? = null
}
