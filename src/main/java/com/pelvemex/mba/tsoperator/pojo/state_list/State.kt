/*
 * A state name from the JSON. isSelected has no @SerializedName or @Expose and starts false.
 */
package com.pelvemex.mba.tsoperator.pojo.state_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class State {
    @SerializedName("name")
    @Expose
    var name: String? = null

    var isSelected: Boolean? = false
}
