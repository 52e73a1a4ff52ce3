package com.pelvemex.mba.tsoperator.pojo.destination_pair

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Origin {
    /**
     * Sent as a JSON number, so it reads back as Double; compare its text without ".0".
     */
    @SerializedName("id")
    @Expose
    var id: Any? = null

    @SerializedName("name")
    @Expose
    var name: String? = null
}
