/*
 * The drop-off point of a booked ticket, as Gson reads it. Return holds one of these and is
 * Serializable, so this class must be Serializable too, or Java serialization of the ticket fails.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DropOffDetails : Serializable {
    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("arr_time")
    @Expose
    var arrTime: String? = null

    @SerializedName("landmark")
    @Expose
    var landmark: String? = null

    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null
}
