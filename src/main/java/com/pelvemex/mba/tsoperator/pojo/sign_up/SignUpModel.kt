/*
 * Gson reads the signup reply into these fields. Body is the login package's type, so signup and
 * login replies share one shape for it.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.pelvemex.mba.tsoperator.pojo.login.Body

class SignUpModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("success")
    @Expose
    var success: Any? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("body")
    @Expose
    var body: Body? = null
}
