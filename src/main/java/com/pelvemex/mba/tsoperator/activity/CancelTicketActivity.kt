/*
 * Reuses ViewTicketActivity's ticket lookup and supplies its own title, date request code and
 * calendar mode. Once a ticket is found, it either refuses an already-cancelled ticket or opens
 * the cancellation details screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_CANCEL_TICKET_DATE
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson

/**
 * Finds a ticket without logging in and opens CancelTicketDetailsActivity for it, as the ticket
 * screen's cancel button does.
 */
class CancelTicketActivity : ViewTicketActivity() {

    override val titleId = R.string.cancelTicketTitle
    override val dateRequestCode = RESULT_CODE_CANCEL_TICKET_DATE
    override val calendarMode = R.string.MODIFY_TICKETS

    override fun onTicketFound(ticket: TicketDetailsModel) {
        // The status check ignores case, so "CANCELLED" or "cancelled" also counts as cancelled.
        if (ticket.ticketStatus.equals("Cancelled", true)) {
            toast(getString(R.string.alreadyCancelled))
        } else {
            val intent = Intent(this, CancelTicketDetailsActivity::class.java)
            // The ticket travels as Gson JSON under "DATA". This screen is not finished, so Back
            // from the details returns to the search.
            intent.putExtra("DATA", Gson().toJson(ticket))
            startActivity(intent)
        }
    }
}
