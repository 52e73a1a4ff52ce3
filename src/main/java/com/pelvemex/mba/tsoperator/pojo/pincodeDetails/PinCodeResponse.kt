/*
 * Pin-code lookup reply. The state and city found are in result, which is null when the reply has
 * no result key.
 */
package com.pelvemex.mba.tsoperator.pojo.pincodeDetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PinCodeResponse {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("result")
    @Expose
    var result: Result? = null
}
