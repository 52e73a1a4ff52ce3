/*
 * Top-level login reply. Success is typed Any, so default Gson yields a Boolean for JSON true or
 * false and a Double for a number.
 */
package com.pelvemex.mba.tsoperator.pojo.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginModel {
    /**
     * 200, or 401, 422 or 491 (account deactivated).
     */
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
