package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One rule of the service's cancellation policy: cancelling between the two time limits (hours
 * before departure) costs the given percent of the fare.
 */
class CancellationPolicyModel {
    @SerializedName("time_limit_from")
    @Expose
    var timeLimitFrom: String? = null

    @SerializedName("time_limit_to")
    @Expose
    var timeLimitTo: String? = null

    @SerializedName("percent")
    @Expose
    var percent: String? = null
}
