package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.fragments.FutureFragment
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A wallet-paid ticket for two seats on the Mumbai - Pune night bus, viewed, shared, changed and
 * cancelled from its details screen, as My Trips opens it.
 */
@RunWith(RobolectricTestRunner::class)
class TicketJobsTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var token: String
    private lateinit var pnr: String

    @Before
    fun bookATicket() {
        token = logIn("asha.patil@example.com", "asha@1234")
        startApp()
        pnr = bookTwoSeatsFromTheWallet(token)
    }

    @After
    fun spinnersBackToTheirDefault() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /** Opens the ticket with the extras My Trips gives it, once the server's details are shown. */
    private fun openTicket(): BookingDetailsActivity {
        val trip = api.getBooking(token, token).execute().body()!!.body!!.transactions!!.first { it.pnrNumber == pnr }
        val intent = Intent(app, BookingDetailsActivity::class.java)
            .putExtra(app.getString(R.string.BOOKING_TYPE), FutureFragment.TAG)
            .putExtra(app.getString(R.string.BOARDING_DESTINATION), "Mumbai - Pune")
            .putExtra(app.getString(R.string.JOURNEY_DATE), trip.travelDate!!.getDateEDMY())
            .putExtra(app.getString(R.string.TRANSACTION), trip)
            .putExtra(app.getString(R.string.PNR_NUMBER), pnr)
        val ticket = Robolectric.buildActivity(BookingDetailsActivity::class.java, intent).setup().get()
        idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text == pnr }
        return ticket
    }

    private fun seatsShown(ticket: BookingDetailsActivity) = ticket.findViewById<RecyclerView>(R.id.rvPassengers).adapter!!.itemCount

    @Test
    fun aTicketIsShownAndShared() {
        val ticket = openTicket()
        assertEquals("Borivali East", ticket.findViewById<TextView>(R.id.pickupValueTV).text)
        assertEquals("Wakad", ticket.findViewById<TextView>(R.id.dropUpValueTV).text)
        assertEquals(2, seatsShown(ticket))

        ticket.findViewById<TextView>(R.id.tvShareDetails).performClick()
        val share = shadowOf(ticket).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Ticket Number : $pnr", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theBoardingPointAndPhoneAreChanged() {
        val ticket = openTicket()
        ticket.findViewById<Button>(R.id.btnUpdateBooking).performClick()
        idleUntil { shadowOf(ticket).peekNextStartedActivity() != null }
        // the spinner chooses and reports its item as on a device, once laid out
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val update = next(ticket, UpdateTicketDataActivity::class.java)
        val stages = update.findViewById<Spinner>(R.id.spinner_boarding_point)
        idleUntil { stages.adapter?.count == 3 }
        val dadar = (0 until 3).first { (stages.adapter.getItem(it) as String).startsWith("Dadar East") }
        stages.setSelection(dadar)
        update.findViewById<EditText>(R.id.etphNumber).setText("9822012345")
        shadowOf(Looper.getMainLooper()).idle()
        update.findViewById<Button>(R.id.btnModifyTicketCommon).performClick()
        idleUntil { shadowOf(update).peekNextStartedActivity() != null }

        val changed = next(update, BookingDetailsActivity::class.java)
        idleUntil { changed.findViewById<TextView>(R.id.pnrTV).text == pnr }
        assertEquals("Dadar East", changed.findViewById<TextView>(R.id.pickupValueTV).text)
        assertEquals("91-9822012345", changed.findViewById<TextView>(R.id.tvMobile).text)
    }

    @Test
    fun oneSeatIsCancelledWithARefundToTheWallet() {
        val before = api.getCustomerBalance(token).execute().body()!!.body!!.balance!!
        val ticket = openTicket()
        ticket.findViewById<Button>(R.id.btnCancelBooking).performClick()
        idleUntil { shadowOf(ticket).peekNextStartedActivity() != null }
        val cancel = next(ticket, CancelTicketDetailsActivity::class.java)
        val passengers = cancel.findViewById<RecyclerView>(R.id.passengerlist)
        passengers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.cbPassenger).performClick()
        cancel.findViewById<Button>(R.id.button_cancel).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.cancelTicketTV) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.cancelTicketTV).performClick()
        idleUntil { shadowOf(cancel).peekNextStartedActivity() != null }

        val refund = next(cancel, RefundStatusDetailActivity::class.java)
        // 10% of the seat's share of 1680 is kept when the bus leaves in more than 48 hours
        val rows = refund.findViewById<RecyclerView>(R.id.ticket_detail_list)
        val shown = (0 until 4).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTicketDataValue).text }
        assertEquals(listOf(pnr, "L2", "₹ 756.0", "₹ 84.0"), shown)
        assertEquals(before + 756.0, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)
        val seat = api.serviceDetails("${nightBusToPune()}", "1", "2", "false", "", token).execute().body()!!
        assertEquals(true, seat.coachDetails!!.seatDetails!!.first { it.number == "L2" }.available)
        assertEquals(1, seatsShown(openTicket()))
    }

    @Test
    fun aCancelledTicketSaysSo() {
        api.confirmCancellationTicketForWallet(pnr, "asha.patil@example.com", "", "3", token).execute()
        val ticket = openTicket()
        ticket.findViewById<Button>(R.id.btnCancelBooking).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.alreadyCancelled), ShadowToast.getTextOfLatestToast())
    }
}
