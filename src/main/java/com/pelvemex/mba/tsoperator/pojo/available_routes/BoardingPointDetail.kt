/*
 * A boarding point offered on an available route: a numeric id plus name, address and time as
 * strings, each null when its key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BoardingPointDetail {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("time")
    @Expose
    var time: String? = null
}
