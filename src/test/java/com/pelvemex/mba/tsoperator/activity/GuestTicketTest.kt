/*
 * Tests a guest's ticket screens reached from the More tab: finding a ticket, moving it to another
 * date, and sending feedback. Before each test, operatorSettings fills AppData with the currency
 * and feedback types, as the splash does. Each test books seat "7" through bookFromWallet and then
 * works with the PNR it returns. find fills the PNR, the contact and the travel date, then taps
 * the find button. It works on the move screen too, because that screen is a ViewTicketActivity as
 * well. screen builds either kind of screen directly, without going through the home tab.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.bookFromWallet
import com.pelvemex.mba.tsoperator.pickDate
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.shown
import com.pelvemex.mba.tsoperator.storeOperatorLook
import com.pelvemex.mba.tsoperator.tap

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.time.LocalDate
import java.time.format.DateTimeFormatter.ofPattern

/**
 * A guest's ticket screens from the More tab: find and view a ticket, move it to another date and
 * write feedback, each without logging in.
 */
@RunWith(RobolectricTestRunner::class)
class GuestTicketTest : ServerTest() {

    /**
     * The day the tests look the ticket up on. The postpone tests move the ticket to this day plus
     * 2.
     */
    private val travelDay = LocalDate.now().plusDays(3)

    @Before
    fun operatorSettings() {
        // as the splash sets them from the operator configuration
        AppData.currencyType = "₹"
        storeOperatorLook()
        // The ids are the index plus one: "Bus cleanliness" gets 1 and "Staff behaviour" gets 2.
        AppData.feedbackTypesHash = listOf("Bus cleanliness", "Staff behaviour").mapIndexed { i, name ->
            FeedbackType().apply { id = i + 1; this.name = name }
        }
    }

    /** Fills the ticket's key on a find-ticket screen and asks for it. */
    private fun find(screen: ViewTicketActivity, pnr: String, contact: String, date: LocalDate) {
        // The contact may be a phone number or an email; the tests use both.
        screen.findViewById<EditText>(R.id.etPnr).setText(pnr)
        screen.findViewById<EditText>(R.id.etContact).setText(contact)
        // The date field must be tapped first so that pickDate has an open picker to set.
        tap(screen.findViewById(R.id.tvTravelDate))
        pickDate(screen, date)
        // This tap sends the search, so every field, including a new date on the move screen, must
        // be set before find is called.
        tap(screen.findViewById(R.id.btnFindTicket))
    }

    /**
     * Builds the given screen type with an intent naming that type, then runs setup.
     */
    private fun screen(type: Class<out ViewTicketActivity>) =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type)).setup().get()

    @Test
    fun aGuestFindsATicketByPnrContactAndDateAndViewsIt() {
        val pnr = bookFromWallet(3, "7")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(home.findViewById(R.id.navigation_more))
        // `?.isShown == true` treats a view that is not inflated yet as not shown, so the wait
        // keeps going until the More tab content exists.
        idleUntil { home.findViewById<View>(R.id.tvModifyTicket)?.isShown == true }
        tap(home.findViewById(R.id.tvModifyTicket))
        tap(home.findViewById(R.id.tvViewTicket))
        val view = next(home, ViewTicketActivity::class.java)
        find(view, pnr, "9876543210", travelDay)
        // next needs a started activity, so the test first waits for the lookup to start one.
        idleUntil { shadowOf(view).peekNextStartedActivity() != null }
        val details = next(view, BookingDetailsActivity::class.java)
        // The details load after the screen opens; the booking's email appearing is the sign that
        // loading is done.
        idleUntil { details.findViewById<TextView>(R.id.tvEmail).text == "asha.patil@example.com" }
        assertEquals(pnr, details.shown<TextView>(R.id.pnrTV).text)
        details.shown<TextView>(R.id.tvEmail)
        assertEquals(1, details.shown<RecyclerView>(R.id.rvPassengers).adapter!!.itemCount)
        // The currency symbol comes from AppData.currencyType set in operatorSettings, followed by
        // a space.
        assertEquals("₹ 472.5", details.shown<TextView>(R.id.tvFare).text)
    }

    @Test
    fun aTicketIsNotShownForAnotherContactOrDate() {
        val pnr = bookFromWallet(3, "7")
        val view = screen(ViewTicketActivity::class.java)
        // Uses the right PNR and date but a contact other than the booking's.
        find(view, pnr, "rohan.mehta@example.com", travelDay)
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("No ticket") == true }
        // Clears the first toast, so the next wait can only pass on a new one.
        ShadowToast.reset()
        // Uses the right contact but the day after travelDay.
        find(view, pnr, "asha.patil@example.com", travelDay.plusDays(1))
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("No ticket") == true }
        // Neither failed search opened another screen.
        assertNull(shadowOf(view).nextStartedActivity)
    }

    @Test
    fun prePostponeMovesTheTicketToTheNewDate() {
        val pnr = bookFromWallet(3, "7")
        val move = screen(PrePostponeTicketActivity::class.java)
        tap(move.findViewById(R.id.tvNewTravelDate))
        // The new date is picked before find, because find's tap sends the move request.
        pickDate(move, travelDay.plusDays(2))
        find(move, pnr, "asha.patil@example.com", travelDay)
        // On success, the move screen finishes and opens the ticket.
        idleUntil { move.isFinishing }
        val ticket = next(move, BookingDetailsActivity::class.java)
        idleUntil { ticket.findViewById<TextView>(R.id.tvEmail).text == "asha.patil@example.com" }
        val moved = travelDay.plusDays(2).format(ofPattern("dd/MM/yyyy"))
        // the ticket screen that opens shows the new date
        assertEquals(moved, ticket.shown<TextView>(R.id.tvDate).text)
        // The server holds the new date too, in the same dd/MM/yyyy form.
        assertEquals(moved, api.ticketDetails(pnr, "", "").execute().body()!!.travelDate)
    }

    @Test
    fun prePostponeKeepsTheTicketWhenItsSeatIsTakenOnTheNewDate() {
        val pnr = bookFromWallet(3, "7")
        // 5 = 3 + 2, so this books seat "7" on the very day the first ticket is to be moved to.
        bookFromWallet(5, "7")
        val move = screen(PrePostponeTicketActivity::class.java)
        tap(move.findViewById(R.id.tvNewTravelDate))
        pickDate(move, travelDay.plusDays(2))
        find(move, pnr, "asha.patil@example.com", travelDay)
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Seats 7 are not free") == true }
        // On refusal the screen stays open, and the server keeps the old date.
        assertFalse(move.isFinishing)
        assertEquals(travelDay.format(ofPattern("dd/MM/yyyy")), api.ticketDetails(pnr, "", "").execute().body()!!.travelDate)
    }

    @Test
    fun feedbackIsSentWithTheChosenTypeAndTheTripsContact() {
        val pnr = bookFromWallet(3, "7")
        val feedback = Robolectric.buildActivity(WriteFeedbackActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WriteFeedbackActivity::class.java)).setup().get()
        // Position 1 is the second feedback type set in operatorSettings.
        feedback.findViewById<Spinner>(R.id.spinnerFeedbackType).setSelection(1)
        feedback.findViewById<EditText>(R.id.etPnr).setText(pnr)
        feedback.findViewById<EditText>(R.id.etContact).setText("rohan.mehta@example.com")
        feedback.findViewById<EditText>(R.id.etComments).setText("The conductor helped with our bags.")
        tap(feedback.findViewById(R.id.btnSend))
        // The toast names both the PNR and the contact that did not match it.
        idleUntil { ShadowToast.getTextOfLatestToast() == "No ticket with PNR $pnr for rohan.mehta@example.com" }
        // The form stays open, so the contact can be corrected and sent again.
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.etContact).setText("asha.patil@example.com")
        tap(feedback.findViewById(R.id.btnSend))
        idleUntil { feedback.isFinishing }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
    }
}
