/*
 * Carries the email and mobile number of the forgot-password request. A null property is omitted
 * unless nulls are serialized.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
