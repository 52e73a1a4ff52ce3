/*
 * The inner object of a mobile validation reply: the OTP key and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_mobile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("otp_key")
    @Expose
    var otpKey: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
