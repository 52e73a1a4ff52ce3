/*
 * Customer profile inside the login response body. Age is a nullable Int, so a missing key leaves
 * null, and unboxing that into a primitive int throws. authentication_token is a separate key from
 * the body's auth_token.
 */
package com.pelvemex.mba.tsoperator.pojo.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Customer {
    @SerializedName("authentication_token")
    @Expose
    var authenticationToken: String? = null

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null

    @SerializedName("age")
    @Expose
    var age: Int? = null
}
