/*
 * State and city for a looked-up pin code, read from the reply's result object.
 */
package com.pelvemex.mba.tsoperator.pojo.pincodeDetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {
    @SerializedName("state")
    @Expose
    var state: String? = null

    @SerializedName("city")
    @Expose
    var city: String? = null
}
