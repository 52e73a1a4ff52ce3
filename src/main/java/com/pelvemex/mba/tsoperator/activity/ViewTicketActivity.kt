package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_D_M_Y
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_VIEW_TICKET_DATE
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_find_ticket.*

import java.text.SimpleDateFormat

/**
 * Finds a ticket without logging in, by PNR, the email or mobile number it was booked with and
 * its travel date, and opens it in BookingDetailsActivity. The cancel, update and pre/postpone
 * screens find the ticket the same way and hand it on in onTicketFound.
 */
open class ViewTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "ViewTicketActivity"
    private var ticketDetailUrl: String = ""

    /** The travel date picked in CalendarActivity, dd-MM-yyyy. */
    protected var travelDate: String = ""
    protected open val layoutId = R.layout.activity_find_ticket
    protected open val titleId = R.string.viewTicketTitle
    protected open val dateRequestCode = RESULT_CODE_VIEW_TICKET_DATE

    /**
     * The CalendarActivity extra that sets its range: viewTicket allows two years either side of
     * today, MODIFY_TICKETS today up to two years ahead.
     */
    protected open val calendarMode = R.string.viewTicket

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        tv_back.text = getString(titleId)
        btn_back.setOnClickListener(this)
        tvTravelDate.setOnClickListener(this)
        btnFindTicket.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.tvTravelDate -> pickDate(dateRequestCode)
            R.id.btnFindTicket -> {
                when {
                    etPnr.text.isNullOrEmpty() -> toast("Please enter the pnr number")
                    etContact.text.isNullOrEmpty() -> toast(getString(R.string.pleaseEnterMobileEmail))
                    travelDate.isEmpty() -> toast(getString(R.string.pleaseSelectDate))
                    !isReady() -> {}
                    isNetworkAvailable() -> ticketDetailsApi()
                    else -> noNetworkToast()
                }
            }
        }
    }

    /** A screen that needs more than the ticket's key checks it here and shows why not. */
    protected open fun isReady(): Boolean = true

    protected fun pickDate(requestCode: Int) {
        val intent = Intent(this, CalendarActivity::class.java)
        intent.putExtra(getString(calendarMode), "true")
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val date = data?.getStringExtra(getString(R.string.CALENDER_DATE))
        if (resultCode == RESULT_OK && date != null) onDatePicked(requestCode, date)
    }

    protected open fun onDatePicked(requestCode: Int, date: String) {
        if (requestCode == dateRequestCode) {
            travelDate = date
            tvTravelDate.text = date
        }
    }

    /** A dd-MM-yyyy date in the server's date format. */
    protected fun serverDate(date: String): String {
        val format = ModelPreferencesManager.getServerDateFormat()
        return SimpleDateFormat(if (format.isNullOrEmpty()) DATE_FORMAT_D_M_Y else format)
            .format(SimpleDateFormat(DATE_FORMAT_D_M_Y).parse(date)!!)
    }

    protected fun contact(): String = etContact.text.toString().trim()

    /** Only the part after the first underscore of a PNR is sent, as BookingDetailsActivity does. */
    protected fun pnr(): String = etPnr.text.toString().trim().substringAfter("_")

    private fun ticketDetailsApi() {
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
            .ticketDetails(pnr(), contact(), serverDate(travelDate))
        ticketDetailUrl = call.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(call, this, ticketDetailUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url != ticketDetailUrl) return
        val ticket = response as TicketDetailsModel
        // An empty ticket number means the ticket was not found, and message says why.
        if (ticket.ticketNumber.isNullOrEmpty()) {
            toast(ticket.message ?: getString(R.string.server_error))
        } else {
            onTicketFound(ticket)
        }
    }

    protected open fun onTicketFound(ticket: TicketDetailsModel) {
        val intent = Intent(this, BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.PNR_NUMBER), ticket.ticketNumber)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), "${ticket.origin} - ${ticket.destination}")
        intent.putExtra(getString(R.string.JOURNEY_DATE), ticket.travelDate)
        startActivity(intent)
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
