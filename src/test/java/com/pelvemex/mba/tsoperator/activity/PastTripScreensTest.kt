/*
 * Robolectric tests that book real trips through the test server's API and then drive two screens
 * over those bookings: the saved-travellers picker and the trip-rating screen. bookTrip makes the
 * data each test needs. It looks up tomorrow's CB-11 service with availableRoutes, then books it
 * with bookETicket under the logged-in token, so the server has travellers and a PNR for that
 * customer. The tests then build the activities with Robolectric and wait with idleUntil for the
 * screens to fill from the server. The picker is checked through its result intent. The rating
 * screen is checked through its toasts and through server.ratingOf.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.openTicket
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.storeOperatorLook
import com.pelvemex.mba.tsoperator.tap

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.time.LocalDate

/**
 * The screens that work on the customer's earlier trips: saved travellers and rating a trip.
 */
@RunWith(RobolectricTestRunner::class)
class PastTripScreensTest : ServerTest() {
    private val app: Application = RuntimeEnvironment.getApplication()
    /** Books tomorrow's Mumbai - Pune morning bus from the wallet for these (seat, title, name, age) travellers; returns the PNR. */
    private fun bookTrip(token: String, vararg travellers: List<String>): String {
        // LocalDate.toString gives the ISO form, for example 2025-03-02 style yyyy-MM-dd, which is
        // what availableRoutes is given here; first throws if no CB-11 service comes back for that
        // day.
        val date = LocalDate.now().plusDays(1).toString()
        val service = api.availableRoutes("1", "2", date).execute().body()!!.result!!.first { it.number == "CB-11" }
        val request = BookETicketRequest()
        // Each traveller list is destructured positionally as (seat, title, name, age), so a list
        // with fewer than four entries throws; the title is stored in the seat's sex field.
        request.seatDetails = ArrayList(travellers.map { (seat, title, name, age) ->
            Seats().apply { seatNumber = seat; sex = title; this.name = name; this.age = age }
        })
        request.contactDetail = ContactDetail().apply { email = "asha.patil@example.com"; mobileNumber = "9876543210" }
        // The seat numbers go to the server as one comma-joined string, for example "1,2" for the
        // two travellers of the picker test.
        val seats = travellers.joinToString(",") { it[0] }
        val reply = api.bookETicket(service.reservationId.toString(), "1", "2", "", "", "false", seats, "", "1", "android",
            "false", "true", "false", "device-1", token, "false", "false", "", false, request).execute().body()!!
        // The booking reply is JSON, and its ticket_number is the PNR that the rating tests pass
        // on.
        return reply.get("ticket_number").asString
    }

    /**
     * Logs Asha in and returns her token, which bookTrip passes to the booking call so the trip
     * belongs to her.
     */
    private fun asha() = logIn("asha.patil@example.com", "asha@1234")

    @Test
    fun savedTravellersArePickedUpToTheSeatCount() {
        // Two travellers are booked so the picker has two entries while the selection limit is
        // one.
        bookTrip(asha(), listOf("1", "Mr", "Ravi Patil", "34"), listOf("2", "Ms", "Meera Patil", "58"))
        val picked = TravellersList().apply { title = "Ms"; name = "Meera Patil"; age = 58 }
        // MAX_SELECTION caps the ticks at one; SELECTED_TRAVELLERS carries Meera as already
        // picked, which is why her row starts ticked.
        val intent = Intent(app, ExistingCustomerActivity::class.java)
            .putExtra(app.getString(R.string.MAX_SELECTION), 1)
            .putExtra(app.getString(R.string.SELECTED_TRAVELLERS), arrayListOf(picked))
        val activity = Robolectric.buildActivity(ExistingCustomerActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.lvTravellers)
        // The adapter is set only once the travellers arrive, so the list is empty until then.
        idleUntil { list.adapter != null }

        // Each row reads "title name, age", in booking order.
        assertEquals(listOf("Mr Ravi Patil, 34", "Ms Meera Patil, 58"), (0 until list.count).map { list.getItemAtPosition(it) })
        // The traveller picked before stays ticked; a second pick is more than the one seat allows.
        assertEquals(listOf(false, true), (0 until list.count).map { list.isItemChecked(it) })
        // Ticking Ravi would make two picks against a limit of one, so the click is undone and the
        // toast names the limit of 1.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0))
        assertFalse(list.isItemChecked(0))
        assertEquals(app.getString(R.string.max_travellers_selected, 1), ShadowToast.getTextOfLatestToast())

        // Done returns RESULT_OK with the screen's tag and the picked travellers, which is how the
        // caller tells this result apart.
        tap(activity.findViewById(R.id.btnDone))
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(ExistingCustomerActivity.TAG, result.getStringExtra(app.getString(R.string.SCREEN_TAG)))
        @Suppress("UNCHECKED_CAST")
        val selected = result.getSerializableExtra(app.getString(R.string.SELECTED_TRAVELLERS)) as ArrayList<TravellersList>
        assertEquals(listOf("Ms Meera Patil 58"), selected.map { "${it.title} ${it.name} ${it.age}" })
    }

    /**
     * Opens the rating screen directly with the PNR in its intent, skipping the ticket screen.
     */
    private fun rateScreen(pnr: String) = Robolectric.buildActivity(
        RateServiceActivity::class.java,
        Intent(app, RateServiceActivity::class.java).putExtra(app.getString(R.string.PNR_NUMBER), pnr)
    ).setup().get()

    @Test
    fun aTripIsRatedByItsPnr() {
        val token = asha()
        val pnr = bookTrip(token, listOf("5", "Ms", "Asha Patil", "35"))
        storeOperatorLook()
        // The server books no trip in the past, so the ticket is opened as the past tab opens it.
        val ticket = openTicket(token, pnr, PreviousFragment.TAG)
        // A ticket opened from the past tab offers neither cancel nor update.
        assertFalse(ticket.findViewById<View>(R.id.btnCancelBooking).isShown || ticket.findViewById<View>(R.id.btnUpdateBooking).isShown)
        tap(ticket.findViewById(R.id.tvRateService))
        // The rating screen is the activity that the ticket screen started.
        val activity = next(ticket, RateServiceActivity::class.java)
        activity.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        activity.findViewById<EditText>(R.id.etComment).setText("Clean bus, on time")
        tap(activity.findViewById(R.id.btnSubmit))
        // The screen finishes only after the server has taken the rating.
        idleUntil { activity.isFinishing }
        // ratingOf gives the stored stars and comment as a pair.
        assertEquals(4 to "Clean bus, on time", server.ratingOf(pnr))
        assertEquals("Thank you for rating your trip", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noStarsAndAnotherCustomersTripAreRefused() {
        val pnr = bookTrip(asha(), listOf("5", "Ms", "Asha Patil", "35"))
        val activity = rateScreen(pnr)
        // With the rating bar left at zero stars, submit is refused with please_rate.
        tap(activity.findViewById(R.id.btnSubmit))
        assertEquals(app.getString(R.string.please_rate), ShadowToast.getTextOfLatestToast())

        // The second screen is opened after Rohan logs in, so the PNR it rates is not one of his
        // trips.
        logIn("rohan.mehta@example.com", "rohan@1234")
        val other = rateScreen(pnr)
        other.findViewById<RatingBar>(R.id.ratingBar).rating = 1f
        tap(other.findViewById(R.id.btnSubmit))
        // The server's refusal arrives as a toast that names the PNR.
        idleUntil { ShadowToast.getTextOfLatestToast() == "You have no trip with PNR $pnr" }
        // Neither refusal closes its screen, and no rating is stored for the PNR.
        assertFalse(activity.isFinishing || other.isFinishing)
        assertNull(server.ratingOf(pnr))
    }
}
