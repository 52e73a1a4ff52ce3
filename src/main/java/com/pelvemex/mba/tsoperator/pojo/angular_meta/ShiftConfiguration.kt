/*
 * Holds one contact number from a shift_configuration list in ContactConfiguration.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ShiftConfiguration {
    @SerializedName("contact_number")
    @Expose
    var contactNumber: String? = null
}
