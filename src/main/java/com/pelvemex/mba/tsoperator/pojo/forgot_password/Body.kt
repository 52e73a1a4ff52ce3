/*
 * Body of the forgot-password response. Gson fills each property from its JSON key and leaves it
 * null when that key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("key")
    @Expose
    var key: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("auth_token")
    @Expose
    var authToken: String? = null
}
