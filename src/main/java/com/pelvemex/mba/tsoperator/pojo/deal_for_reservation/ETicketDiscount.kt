/*
 * Holds the deal_type string of an e-ticket discount, read from JSON.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ETicketDiscount {
    @field:Expose
    @field:SerializedName("deal_type")
    var dealType: String? = null
}
