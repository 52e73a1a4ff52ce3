/*
 * The password change fields sent inside ChangePasswordRequest under user, with the keys
 * old_password, password and password_confirmation.
 */
package com.pelvemex.mba.tsoperator.pojo.change_password

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("old_password")
    @Expose
    var oldPassword: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null

    @SerializedName("password_confirmation")
    @Expose
    var passwordConfirmation: String? = null
}
