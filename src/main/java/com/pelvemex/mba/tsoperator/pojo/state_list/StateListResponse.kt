/*
 * The reply of the state list request. The code, the message and the states are each null when the
 * key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.state_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StateListResponse {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("states")
    @Expose
    var states: List<State>? = null
}
