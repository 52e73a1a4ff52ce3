/*
 * Wraps the JSON object under details, decoded into the Details type.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResIdDetail {
    @field:Expose
    @field:SerializedName("details")
    var details: Details? = null
}
