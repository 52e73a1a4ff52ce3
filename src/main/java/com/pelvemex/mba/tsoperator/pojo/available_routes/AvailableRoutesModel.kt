/*
 * A response wrapper that Gson fills with a numeric code, a message and a list of this package's
 * own Result type, not the angular_meta one.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AvailableRoutesModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("result")
    @Expose
    var result: List<Result>? = null
}
