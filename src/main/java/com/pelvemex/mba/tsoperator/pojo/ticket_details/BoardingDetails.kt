/*
 * Models a boarding point (address, contacts, departure time, pickup flag, landmark, PIN code and
 * coordinates) filled by Gson from snake_case keys, and Serializable so it can travel inside a
 * serialized Onward.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BoardingDetails: Serializable {
    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("contact_numbers")
    @Expose
    var contactNumbers: String? = null

    @SerializedName("contact_persons")
    @Expose
    var contactPersons: String? = null

    @SerializedName("dep_time")
    @Expose
    var depTime: String? = null

    @SerializedName("is_pick_up")
    @Expose
    var isPickUp: Boolean? = null

    @SerializedName("landmark")
    @Expose
    var landmark: String? = null

    @SerializedName("pin_code")
    @Expose
    var pinCode: String? = null

    /**
     * Typed Any, so the stage id keeps whatever JSON type arrives, with a number coming back as a
     * Double.
     */
    @SerializedName("stage_id")
    @Expose
    var stageId: Any? = null

    /**
     * Coordinates are strings that default to "" when the key is absent, so parse them and check
     * for empty before use.
     */
    @SerializedName("latitude")
    @Expose
    var lat: String? = ""

    @SerializedName("longitude")
    @Expose
    var long: String? = ""
}
