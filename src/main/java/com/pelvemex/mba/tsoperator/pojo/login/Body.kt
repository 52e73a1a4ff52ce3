/*
 * Body of the login response: a message, the auth_token, key and otp_key strings, and the customer
 * object. Each is null when its JSON key is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("auth_token")
    @Expose
    var authToken: String? = null

    @SerializedName("key")
    @Expose
    var key: String? = null

    @SerializedName("otp_key")
    @Expose
    var otpKey: String? = null

    @SerializedName("customer")
    @Expose
    var customer: Customer? = null
}
