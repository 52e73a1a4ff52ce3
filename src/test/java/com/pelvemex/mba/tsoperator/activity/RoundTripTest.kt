/*
 * End-to-end round-trip booking through the real screens. Each helper drives one stage and returns
 * the screen that follows it, so the helpers chain: search, leg for each direction, passengers,
 * payment, then bookedTicket. They must run in that order, because next fetches the activity the
 * previous screen started. Before each test, round trips are switched on in the test server's
 * operator settings. The tests then vary the payment route (wallet, phone booking, Razorpay, or an
 * unpaid gateway) and check the wallet balance, the ticket tabs and the seats on the server.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.pickCity
import com.pelvemex.mba.tsoperator.pickDate
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.row
import com.pelvemex.mba.tsoperator.rows
import com.pelvemex.mba.tsoperator.tab
import com.pelvemex.mba.tsoperator.tap
import com.razorpay.Checkout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Round trips where the operator offers them: Mumbai to Nashik and back, both legs chosen from
 * the home tab, quoted and booked together through the real screens and the booking server.
 */
@RunWith(RobolectricTestRunner::class)
class RoundTripTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun offerRoundTrips() {
        // Added to the operator settings the server serves before any screen starts, so the home
        // tab and the results offer a return journey.
        server.operator.addProperty("is_round_trip", true)
    }

    /** Searches Mumbai to Nashik in two days and back in four from the home tab; gives the onward results. */
    private fun search(): AvailableRoutesActivity {
        val home = startApp()
        // The city pickers list the stored origin cities, so searching waits until the app has
        // stored them.
        idleUntil { ModelPreferencesManager.originCity?.isNotEmpty() == true }
        val tab = tab(home)
        tap(tab.findViewById(R.id.tvSource))
        pickCity(home, "Mumbai")
        tap(tab.findViewById(R.id.tvDestination))
        pickCity(home, "Nashik")
        tap(tab.findViewById(R.id.tvSelectDate))
        pickDate(home, LocalDate.now().plusDays(2))
        tap(tab.findViewById(R.id.tvSelectReturnDate))
        pickDate(home, LocalDate.now().plusDays(4))
        // The return date field shows the picked day as "EEE, d MMM " with a trailing space, for
        // example "Mon, 3 Mar ".
        assertEquals(day(4, "EEE, d MMM "), shown(tab.findViewById(R.id.tvSelectReturnDate)))
        tap(tab.findViewById(R.id.btnSearch))
        return next(home, AvailableRoutesActivity::class.java)
    }

    /** Takes service [number] from [routes], seats 5 and 6 and its last pick-up and drop-off points; gives the stops screen. */
    private fun leg(routes: AvailableRoutesActivity, number: String): BoardingDroppingActivity {
        val list = routes.findViewById<RecyclerView>(R.id.rvSearchList)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The service is found by its number text, not by its position in the results.
        tap(row(list, R.id.tvNumber, number).findViewById(R.id.mainCL))
        val coach = next(routes, CoachActivity::class.java)
        val deck = coach.findViewById<ViewGroup>(R.id.layoutSeatlower)
        // Seat views use their seat number as view id, so id 1 appearing means the deck is drawn
        // and seats 5 and 6 can be found the same way.
        idleUntil { deck.findViewById<View>(1) != null }
        for (seat in listOf(5, 6)) {
            tap(deck.findViewById(seat))
            // When the seat asks for the traveller's gender in a popup, male is chosen; a seat
            // that shows no popup is left as it is.
            shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.let { tap(it.contentView.findViewById(R.id.maleIV)) }
        }
        tap(coach.findViewById(R.id.btnDone))
        val stops = next(coach, BoardingDroppingActivity::class.java)
        // Runs the queued main-thread work so the boarding and dropping fragments are attached
        // before their lists are read.
        shadowOf(Looper.getMainLooper()).idle()
        for (points in listOf(BoardingPointFragment::class.java, DroppingPointFragment::class.java)) {
            val fragment = stops.supportFragmentManager.fragments.first { points.isInstance(it) }
            // The last row of each list is chosen; for the legs used here that is Sion Circle and
            // CBS Nashik onward, and Dwarka Circle and Sion Circle back.
            tap(rows(fragment.requireView().findViewById(R.id.rvBoardingDroppingPoints)).last().findViewById(R.id.radioBoarding))
        }
        return stops
    }

    /** Both legs from the home tab to the passenger screen. */
    private fun passengers(): PassengerDetailsActivity {
        val onward = search()
        // the Depart and Return tabs
        assertTrue(onward.findViewById<View>(R.id.layout_journey_type).isShown)
        // After the onward leg's stops are chosen, the app opens the results again for the return
        // search, and the return leg is chosen there.
        val back = next(leg(onward, "CB-31"), AvailableRoutesActivity::class.java)
        return next(leg(back, "CB-32"), PassengerDetailsActivity::class.java).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Both legs from the home tab to the payment screen, once it shows the fare. */
    private fun payment(): PaymentDetailsActivity {
        val pax = passengers()
        for (travellers in listOf(R.id.rvTravellers, R.id.rvTravellersReturn)) {
            // Both the onward and the return passenger lists need names; rows get "Traveller 0",
            // "Traveller 1" and so on.
            rows(pax.findViewById(travellers)).forEachIndexed { i, r -> r.findViewById<EditText>(R.id.etFirstName).setText("Traveller $i") }
        }
        pax.findViewById<EditText>(R.id.etEmail).setText("asha.patil@example.com")
        pax.findViewById<EditText>(R.id.etMobileNumber).setText("9876543210")
        tap(pax.findViewById(R.id.proceed))
        val pay = next(pax, PaymentDetailsActivity::class.java)
        // the fare is asked for 2 s after the screen shows, and its reply fills the breakup's amount
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val breakup = pay.findViewById<TextView>(R.id.tv_fare_break)
        // The label keeps its default text until the fare reply fills in the amount.
        idleUntil { breakup.text != "Fare breakup" }
        return pay
    }

    /**
     * Confirms the booking on [pay] and, once the server has had the payment, opens its ticket from the
     * booked sheet, once it shows both tabs.
     */
    private fun bookedTicket(pay: PaymentDetailsActivity): BookingDetailsActivity {
        tap(pay.findViewById(R.id.btnContinue))
        // Continue opens a confirmation sheet; once it is accepted, the booked sheet replaces it
        // when the progress bar is gone.
        val sheet = ShadowDialog.getLatestDialog()
        tap(sheet.findViewById(R.id.okayTV))
        idleUntil { ShadowDialog.getLatestDialog() != sheet && !pay.findViewById<View>(R.id.progress_bar).isShown }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewTicketTV))
        val ticket = next(pay, BookingDetailsActivity::class.java)
        val tabs = ticket.findViewById<TabLayout>(R.id.tabLayout)
        // The ticket is ready when it has one tab per leg and a loaded PNR.
        idleUntil { tabs.tabCount == 2 && ticket.findViewById<TextView>(R.id.pnrTV).text.startsWith("PNR") }
        return ticket
    }

    /** The text of [view], which must be shown. */
    private fun shown(view: TextView): String = view.also { assertTrue(it.isShown) }.text.toString()

    /** The day [daysAhead] from today, written with [pattern]. */
    private fun day(daysAhead: Long, pattern: String) = LocalDate.now().plusDays(daysAhead).format(DateTimeFormatter.ofPattern(pattern, Locale.US))

    /** Service, route, date and stops of the leg that [ticket] shows. */
    private fun legShown(ticket: Activity) = listOf(R.id.busNameTV, R.id.sourceTV, R.id.destinationTV, R.id.dateTV, R.id.pickupValueTV, R.id.dropUpValueTV)
        .map { shown(ticket.findViewById(it)) }

    @Test
    fun aRoundTripPaidFromTheWalletBooksBothLegsAndShowsThemOnItsTicket() {
        val token = logIn("asha.patil@example.com", "asha@1234")
        val pay = payment()
        // 500 a seat each way, 5% GST and the 2% cancel protection the screen starts with
        assertEquals("₹2140.0", shown(pay.findViewById(R.id.tvTotalFare)))
        val ticket = bookedTicket(pay)
        // The wallet started at 2500, so the balance falls by exactly the total paid.
        assertEquals(2500 - 2140.0, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)

        val tabs = ticket.findViewById<TabLayout>(R.id.tabLayout)
        assertTrue(tabs.isShown)
        // The first tab shows the onward leg; its PNR is kept to compare with My Trips.
        assertEquals(listOf("CB-31", "Mumbai", "Nashik", day(2, "dd MMM yyyy"), "Sion Circle", "CBS Nashik"), legShown(ticket))
        val onward = shown(ticket.findViewById(R.id.pnrTV))
        tap(tabs.getTabAt(1)!!.view)
        assertEquals(listOf("CB-32", "Nashik", "Mumbai", day(4, "dd MMM yyyy"), "Dwarka Circle", "Sion Circle"), legShown(ticket))
        val back = shown(ticket.findViewById(R.id.pnrTV))

        // My Trips lists each leg as a ticket of its own
        tap(ticket.findViewById(R.id.btnViewMyBookings))
        val home = next(ticket, HomeActivity::class.java)
        // Each leg is listed as its own upcoming trip, so both bookings are shown as two rows.
        idleUntil { home.findViewById<RecyclerView>(R.id.rvFutureBooking)?.adapter?.itemCount == 2 }
        val trips = rows(home.findViewById(R.id.rvFutureBooking))
        assertEquals(listOf("PNR $back", "PNR $onward"), trips.map { shown(it.findViewById(R.id.pnrTV)) })
        tap(trips[0].findViewById(R.id.layout_booking))
        val returnLeg = next(home, BookingDetailsActivity::class.java)
        // Opening the first row must load the return leg's own ticket.
        idleUntil { returnLeg.findViewById<TextView>(R.id.pnrTV).text == back }
        assertEquals(listOf("CB-32", "Nashik", "Mumbai", day(4, "dd MMM yyyy"), "Dwarka Circle", "Sion Circle"), legShown(returnLeg))
    }

    @Test
    fun theFareBreakupOnThePassengerScreenAsksWithTheReturnLegsOwnStops() {
        tap(passengers().findViewById(R.id.viewBreakupTV))
        // the request as the screen sends it: back from Dwarka Circle (301) to Sion Circle (102)
        val request = ShadowLog.getLogsForTag("PassengerDetailsActivity").last { it.msg.startsWith("fareBreakupRequest ") }.msg
        val body = JsonParser.parseString(request.substringAfter(" ")).asJsonObject
        assertEquals(listOf("301", "102"), listOf("return_boarding_at", "return_dropoff").map { body.get(it)?.asString })
    }

    @Test
    fun theReturnLegIsSearchedOnTheReturnDayAfterTheOnwardDayIsMoved() {
        val onward = search()
        // the date strip starts on the onward day; the next day is still before the return
        tap(row(onward.findViewById(R.id.rvDateList), R.id.datesListTextVW, day(3, "EEE, d MMM")))
        idleUntil { !onward.findViewById<View>(R.id.progress_bar).isShown }
        val back = next(leg(onward, "CB-31"), AvailableRoutesActivity::class.java)
        // The return search still uses the return date, day 4, not a date shifted along with the
        // onward day.
        assertEquals(day(4, "dd MMMM"), shown(back.findViewById(R.id.tvDate)))
    }

    @Test
    fun aRoundTripHeldAsAPhoneBookingLeavesTheWalletAndIsPaidLegByLeg() {
        // Phone booking must be allowed for it to be offered as a payment method.
        server.operator.addProperty("is_phone_booking_allowed", true)
        val token = logIn("asha.patil@example.com", "asha@1234")
        val pay = payment()
        tap(row(pay.findViewById(R.id.rvPaymentMethod), R.id.radioPayOptions, "Phone Booking").findViewById(R.id.layout_payment))
        val ticket = bookedTicket(pay)
        // A phone booking is held without payment, so the wallet keeps its 2500.
        assertEquals(2500.0, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)

        assertTrue(ticket.findViewById<View>(R.id.btnGoBack2).isShown)
        // The return tab is selected, so the go-back button works on the return leg.
        tap(ticket.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view)
        val back = shown(ticket.findViewById(R.id.pnrTV))
        tap(ticket.findViewById(R.id.btnGoBack2))
        val phoneBooking = next(ticket, PhoneBookingActivity::class.java)
        // The phone booking screen opens for the leg on the selected tab, shown by its PNR.
        assertEquals(back, shown(phoneBooking.findViewById(R.id.tvPnr)))
    }

    @Test
    fun aGuestsRoundTripPaidThroughRazorpayBooksBothLegs() {
        server.operator.addProperty("is_razor_pay_pgused", true)
        // Checkout.answer decides the outcome of the Razorpay payment; the finally block sets it
        // back so a failed assertion cannot leave later tests paying successfully.
        Checkout.answer = { true }
        try {
            val ticket = bookedTicket(payment())
            assertEquals("CB-31", shown(ticket.findViewById(R.id.busNameTV)))
            tap(ticket.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view)
            assertEquals("CB-32", shown(ticket.findViewById(R.id.busNameTV)))
        } finally {
            Checkout.answer = { false }
        }
    }

    @Test
    fun aGuestsRoundTripNotPaidOnlineLeavesBothLegsSeatsFree() {
        val pay = payment()
        // Both legs' reservation ids are read from preferences before paying, to look up their
        // seats on the server afterwards.
        val legs = listOf("pref reservation id", "pref reservation id return").map { ModelPreferencesManager.getString(it)!! }
        tap(pay.findViewById(R.id.btnContinue))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okayTV))
        // Without a wallet, a guest is sent to the gateway screen, which starts only after the
        // booking step replies.
        idleUntil { shadowOf(pay).peekNextStartedActivity() != null }
        val gateway = next(pay, PaymentGatewayActivity::class.java)
        submitPage(gateway.findViewById(R.id.webView))
        // The gateway page ends without payment, and the booked sheet reports that the booking
        // failed.
        assertEquals(app.getString(R.string.bookingFailed), shown(ShadowDialog.getLatestDialog().findViewById(R.id.bookedTV)))
        for (resId in legs) {
            val seats = api.serviceDetails(resId, "", "", "false", "", "").execute().body()!!.coachDetails!!.seatDetails!!
            // Seats 5 and 6 must be free again on both services, not held for the unpaid booking.
            assertTrue(seats.filter { it.number == "5" || it.number == "6" }.all { it.available == true })
        }
    }
}
