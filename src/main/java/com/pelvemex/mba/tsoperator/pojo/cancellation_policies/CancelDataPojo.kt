package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The reply to a cancellation-charges lookup or a cancellation.
 */
class CancelDataPojo {
    /**
     * null or "200" when the request went through.
     */
    @SerializedName("code")
    @Expose
    var code: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("success")
    @Expose
    var success: String? = null

    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null

    @SerializedName("refund_amount")
    @Expose
    var refundAmount: String? = null

    @SerializedName("cancel_charges")
    @Expose
    var cancelCharges: String? = null

    @SerializedName("body")
    @Expose
    var body: Body? = null
}
