/*
 * Driver position given as a column number; null when the key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DriverPosition {
    @SerializedName("col")
    @Expose
    var col: Int? = null
}
