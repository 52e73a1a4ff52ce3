/*
 * used_points is untyped, so a number arrives as Double and a string as String.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SmartMile {
    @field:Expose
    @field:SerializedName("used_points")
    var usedPoints: Any? = null
}
