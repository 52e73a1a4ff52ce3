/*
 * Wraps a status code and the Body that holds the OTP key. Either is null when absent.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_mobile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateMobileModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("body")
    @Expose
    var body: Body? = null
}
