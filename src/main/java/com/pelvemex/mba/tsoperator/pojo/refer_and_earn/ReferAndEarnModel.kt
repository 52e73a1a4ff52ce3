/*
 * Refer-and-earn reply. Data has no no-arg constructor, so Gson builds it without running one, and
 * referral_code can still end up null.
 */
package com.pelvemex.mba.tsoperator.pojo.refer_and_earn

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReferAndEarnModel {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null
}
