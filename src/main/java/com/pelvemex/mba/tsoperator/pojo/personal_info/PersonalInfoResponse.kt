/*
 * Profile reply whose name, last name, email, mobile number and picture sit at the top level
 * beside code and message. Unlike the login and wallet replies, they are not inside a body object.
 */
package com.pelvemex.mba.tsoperator.pojo.personal_info

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PersonalInfoResponse {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null

    @SerializedName("profile_pic")
    @Expose
    var profilePic: String? = null
}
