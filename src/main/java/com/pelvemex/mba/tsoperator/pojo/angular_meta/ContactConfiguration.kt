/*
 * One contact entry under contact_configuration in WhatsappConfiguration, with a query text and a
 * list of ShiftConfiguration entries.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactConfiguration {
    @SerializedName("query")
    @Expose
    var query: String? = null

    @SerializedName("shift_configuration")
    @Expose
    var shiftConfiguration: List<ShiftConfiguration>? = null
}
