/*
 * Gson copies each JSON key named in @SerializedName onto its property. Every property starts
 * null, so a key the reply leaves out stays null and must be checked before use.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A boarding (type 0) or dropping (type 1) point of the service.
 */
class StageDetail {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("city_id")
    @Expose
    var cityId: Int? = null

    /**
     * The number is kept as it arrives, with no check that it is 0 or 1.
     */
    @SerializedName("type")
    @Expose
    var type: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("landmark")
    @Expose
    var landmark: String? = null

    /**
     * The time arrives as text and nothing here parses it.
     */
    @SerializedName("time")
    @Expose
    var time: String? = null

    /**
     * Latitude and longitude stay strings and must be parsed before use as numbers.
     */
    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null

    /**
     * "YES_LABEL" when the stop is reached on the day after departure.
     */
    @SerializedName("is_next_day")
    @Expose
    var isNextDay: String? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    /**
     * All contact numbers arrive as one string, not as a list.
     */
    @SerializedName("contact_numbers")
    @Expose
    var contactNumbers: String? = null
}
