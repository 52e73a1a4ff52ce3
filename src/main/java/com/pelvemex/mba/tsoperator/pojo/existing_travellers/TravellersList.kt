/*
 * It implements Serializable, and its fields are String or Int. Because age is Int?, a fractional
 * JSON age makes decoding throw and a missing one stays null.
 */
package com.pelvemex.mba.tsoperator.pojo.existing_travellers

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A traveller saved on the customer's account.
 */
class TravellersList : Serializable {
    /**
     * "Mr", "Ms", ...
     */
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("age")
    @Expose
    var age: Int? = null
}
