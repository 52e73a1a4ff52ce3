/*
 * Holds a deal response parsed by Gson. The @field: target puts each annotation on the backing
 * field that Gson reads, and SerializedName maps keys that contain spaces, such as "Privilege
 * Card".
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DealForReservation {
    @field:Expose
    @field:SerializedName("Privilege Card")
    var privilegeCard: Boolean? = null

    @field:Expose
    @field:SerializedName("message")
    var message: String? = null

    /**
     * A missing key leaves this as an empty list.
     */
    @field:Expose
    @field:SerializedName("res_id_details")
    var resIdDetails: List<ResIdDetail> = ArrayList()

    @field:Expose
    @field:SerializedName("code")
    var code: Int? = null

    @field:Expose
    @field:SerializedName("E-Ticket Discount")
    var eTicketDiscount: ETicketDiscount? = null
}
