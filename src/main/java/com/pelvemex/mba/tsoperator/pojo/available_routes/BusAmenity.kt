/*
 * The name and image URL of one bus amenity, read from the name and image_url keys.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BusAmenity {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("image_url")
    @Expose
    var imageUrl: String? = null
}
