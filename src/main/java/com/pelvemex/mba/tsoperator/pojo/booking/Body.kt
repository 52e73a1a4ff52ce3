/*
 * Holds the transactions list found under the body key of a bookings reply.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("transactions")
    @Expose
    var transactions: List<Transaction>? = null
}
