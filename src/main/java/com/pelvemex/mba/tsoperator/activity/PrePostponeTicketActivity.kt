/*
 * Builds on the ticket lookup: the base screen checks the fields, fetches the ticket and calls
 * onTicketFound, which here sends the move request instead of opening the ticket. Both replies
 * arrive in success, told apart by their request URLs, and the lookup reply is passed up
 * unchanged. The ticket opens only after a successful move, and then this screen closes.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.text.HtmlCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.constants.PREF_PRE_POST_TNC
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DATE
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_pre_postpone_ticket.*

/**
 * Moves a ticket to another travel date without logging in: the ticket is found as on the view
 * screen, then the server moves it to the new date, and the moved ticket is shown. The
 * operator's pre/postpone terms are shown above.
 */
class PrePostponeTicketActivity : ViewTicketActivity() {

    private val TAG = "PrePostponeTicketActivity"
    private var prePostponeUrl: String = ""
    private var newTravelDate: String = ""
    // Holds the found ticket between the lookup and the move reply, so success can set its new
    // date and hand it on; it stays an empty model until a lookup succeeds.
    private var ticket = TicketDetailsModel()

    override val layoutId = R.layout.activity_pre_postpone_ticket
    override val titleId = R.string.prePostponeTicket
    override val calendarMode = R.string.MODIFY_TICKETS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTerms.text = HtmlCompat.fromHtml(
            ModelPreferencesManager.getString(PREF_PRE_POST_TNC) ?: "",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        tvNewTravelDate.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.tvNewTravelDate) pickDate(RESULT_CODE_DATE) else super.onClick(view)
    }

    override fun onDatePicked(requestCode: Int, date: String) {
        // The new-date picker has its own request code, so its result never overwrites travelDate,
        // which the base keeps for the lookup.
        if (requestCode == RESULT_CODE_DATE) {
            newTravelDate = date
            tvNewTravelDate.text = date
        } else {
            super.onDatePicked(requestCode, date)
        }
    }

    override fun isReady(): Boolean {
        // Runs after the base's own checks, so travelDate is set here; picking the same date again
        // counts as no new date.
        if (newTravelDate.isEmpty() || newTravelDate == travelDate) {
            toast(getString(R.string.selectNewTravelDate))
            return false
        }
        return true
    }

    override fun onTicketFound(ticket: TicketDetailsModel) {
        // Compared ignoring case; a cancelled ticket gets no move request and the screen stays
        // open.
        if (ticket.ticketStatus.equals("Cancelled", true)) {
            toast(getString(R.string.alreadyCancelled))
            return
        }
        this.ticket = ticket
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
            .prePostponeTicket(pnr(), contact(), serverDate(travelDate), serverDate(newTravelDate))
        // Kept as the key success uses to tell this reply from the lookup reply.
        prePostponeUrl = call.request().toString()
        Log.d(TAG, "prePostponeCall: prePostponeUrl $prePostponeUrl")
        ApiRepo.callRetrofit(call, this, prePostponeUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url != prePostponeUrl) {
            super.success(url, response)
            return
        }
        val jsonObject = response as JsonObject
        if (jsonObject.has("message")) toast(jsonObject.get("message").asString)
        // Any message is shown, but only code 200 moves on; any other code leaves the screen and
        // its fields in place for another try.
        if (jsonObject.has("code") && jsonObject.get("code").asInt == 200) {
            // the ticket now travels on the new date, which the ticket screen reads as dd/MM/yyyy
            ticket.travelDate = newTravelDate.replace("-", "/")
            super.onTicketFound(ticket)
            finish()
        }
    }
}
