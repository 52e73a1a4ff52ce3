/*
 * A single place with an untyped id, so a numeric id such as 7 arrives as 7.0.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair_single

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SingleDestinationPair {
    @SerializedName("id")
    @Expose
    var id: Any? = null

    @SerializedName("name")
    @Expose
    var name: String? = null
}
