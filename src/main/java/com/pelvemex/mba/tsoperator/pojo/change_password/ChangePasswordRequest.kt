/*
 * Request body that wraps the password fields in a user object.
 */
package com.pelvemex.mba.tsoperator.pojo.change_password

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChangePasswordRequest {
    @SerializedName("user")
    @Expose
    var user: User? = null
}
