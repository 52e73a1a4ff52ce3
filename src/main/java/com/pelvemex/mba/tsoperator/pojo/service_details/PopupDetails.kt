/*
 * Popup title and message. Id is typed Any, so default Gson reads a numeric id as a Double,
 * turning 5 into 5.0.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PopupDetails {
    @SerializedName("id")
    @Expose
    var id: Any? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
