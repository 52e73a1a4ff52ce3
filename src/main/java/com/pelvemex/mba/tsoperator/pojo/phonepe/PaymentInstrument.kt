package com.pelvemex.mba.tsoperator.pojo.phonepe

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Part of the PhonePe pay request, whose keys are camelCase.
 */
class PaymentInstrument {
    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("targetApp")
    @Expose
    var targetApp: String? = null
}
