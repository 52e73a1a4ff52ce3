/*
 * Holds one status code that Gson reads from the JSON key "code".
 */
package com.pelvemex.mba.tsoperator.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PhonepeStatus {
    /**
     * PAYMENT_SUCCESS, PAYMENT_ERROR or PAYMENT_DECLINED.
     */
    @SerializedName("code")
    @Expose
    var code: String? = null
}
