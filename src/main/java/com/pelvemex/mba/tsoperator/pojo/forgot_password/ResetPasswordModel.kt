/*
 * Reset-password reply. Code and body are typed Any, so default Gson yields a Double for a JSON
 * number (200 becomes 200.0) and a String for JSON text.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResetPasswordModel {
    @SerializedName("code")
    @Expose
    var code: Any? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * "Password Changed" on success.
     */
    @SerializedName("body")
    @Expose
    var body: Any? = null
}
