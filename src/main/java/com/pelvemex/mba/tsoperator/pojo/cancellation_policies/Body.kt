/*
 * Cancellation figures nested under body in CancelDataPojo; the fields are untyped, so a JSON
 * number arrives as Double and a string as String.
 */
package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("cancel_percent")
    @Expose
    var cancelPercent: Any? = null

    @SerializedName("cancelled_fare")
    @Expose
    var cancelledFare: Any? = null

    @SerializedName("refund_amount")
    @Expose
    var refundAmount: Any? = null
}
