/*
 * The earlier ticket number, sent under previous_pnr_detail of a booking request with the key
 * pnr_number.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PreviousPnrDetail {
    @SerializedName("pnr_number")
    @Expose
    var pnrNumber: String? = null
}
