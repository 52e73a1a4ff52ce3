package com.pelvemex.mba.tsoperator.activity

import android.content.Intent

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_UPDATE_TICKET_DATE
import com.google.gson.Gson

/**
 * Finds a ticket without logging in and opens UpdateTicketDataActivity for it, with the extras
 * the ticket screen's update button gives.
 */
class UpdateTicketActivity : ViewTicketActivity() {

    override val titleId = R.string.updateTicket
    override val dateRequestCode = RESULT_CODE_UPDATE_TICKET_DATE
    override val calendarMode = R.string.MODIFY_TICKETS

    override fun onTicketFound(ticket: TicketDetailsModel) {
        val mobileno = ticket.passengerDetails?.firstOrNull()?.mobile ?: getString(R.string.empty)
        val intent = Intent(this, UpdateTicketDataActivity::class.java)
        intent.putExtra("DATA", Gson().toJson(ticket))
        // The number is sent without its country code, the part up to the first "-".
        intent.putExtra("PHNUMBER", mobileno.substringAfter("-"))
        intent.putExtra("CITYID", ticket.originId.toString())
        intent.putExtra("RESID", ticket.reservationId.toString())
        startActivity(intent)
    }
}
