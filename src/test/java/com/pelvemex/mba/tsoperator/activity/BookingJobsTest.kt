package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.BusAmenitiesFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.fragments.ViaCityFragment
import com.pelvemex.mba.tsoperator.pickCity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.row
import com.pelvemex.mba.tsoperator.rows
import com.pelvemex.mba.tsoperator.shown
import com.pelvemex.mba.tsoperator.tap

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/**
 * Searching and booking, from the home tab to the ticket, through the real screens and the
 * booking server replacement.
 */
@RunWith(RobolectricTestRunner::class)
class BookingJobsTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun texts(list: ViewGroup, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Opens the screen [from] started for a result, lets [act] answer it, and hands the answer back. */
    private fun <T : Activity> answer(from: Activity, type: Class<T>, act: (T) -> Unit) {
        val started = shadowOf(from).peekNextStartedActivityForResult()
        val screen = next(from, type)
        act(screen)
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Sorts the listed routes with the filter screen's sort option [by]. */
    private fun sort(routes: AvailableRoutesActivity, by: Int) {
        tap(routes.findViewById(R.id.layout_sort_filter))
        answer(routes, FilterActivity::class.java) { filter ->
            row(filter.findViewById(R.id.rvSortOptions), R.id.rbSortBy, app.getString(by)).performClick()
            tap(filter.findViewById(R.id.btnApply))
        }
    }

    private fun tab(home: HomeActivity) = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.fragments[0].requireView()

    /** Starts the app, goes home and picks the two cities there. */
    private fun homeWith(from: String, to: String): HomeActivity {
        val home = startApp()
        idleUntil { ModelPreferencesManager.originCity?.isNotEmpty() == true }
        tab(home).findViewById<View>(R.id.tvSource).performClick()
        pickCity(home, from)
        tab(home).findViewById<View>(R.id.tvDestination).performClick()
        pickCity(home, to)
        return home
    }

    private fun routeList(routes: AvailableRoutesActivity): RecyclerView =
        routes.findViewById<RecyclerView>(R.id.rvSearchList).also { list -> idleUntil { list.adapter != null } }

    /** Tomorrow's services between the cities, searched with the home tab's Tomorrow button. */
    private fun routes(from: String, to: String): AvailableRoutesActivity {
        val home = homeWith(from, to)
        tab(home).findViewById<View>(R.id.tvTomorrowDate).performClick()
        return next(home, AvailableRoutesActivity::class.java)
    }

    private fun coach(routes: AvailableRoutesActivity, number: String): CoachActivity {
        row(routeList(routes), R.id.tvNumber, number).findViewById<View>(R.id.mainCL).performClick()
        val coach = next(routes, CoachActivity::class.java)
        idleUntil { coach.findViewById<ViewGroup>(R.id.layoutSeatlower).findViewById<View>(1) != null }
        return coach
    }

    /** Taps seat [n] of the lower deck and answers the gender question with male when it is asked. */
    private fun seat(coach: CoachActivity, n: Int) {
        coach.findViewById<ViewGroup>(R.id.layoutSeatlower).findViewById<View>(n).performClick()
        val popup = shadowOf(app).latestPopupWindow
        if (popup?.isShowing == true) popup.contentView.findViewById<View>(R.id.maleIV).performClick()
    }

    /** Goes on from the chosen seats, boards at the second pick-up point and leaves at the first drop-off. */
    private fun passengers(coach: CoachActivity): PassengerDetailsActivity {
        coach.findViewById<View>(R.id.btnDone).performClick()
        val stops = next(coach, BoardingDroppingActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val points = stops.supportFragmentManager.fragments
        rows(points.first { it is BoardingPointFragment }.requireView().findViewById(R.id.rvBoardingDroppingPoints))[1]
            .findViewById<View>(R.id.radioBoarding).performClick()
        rows(points.first { it is DroppingPointFragment }.requireView().findViewById(R.id.rvBoardingDroppingPoints))[0]
            .findViewById<View>(R.id.radioBoarding).performClick()
        return next(stops, PassengerDetailsActivity::class.java).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun contact(pax: PassengerDetailsActivity, mobile: String) {
        pax.findViewById<EditText>(R.id.etEmail).setText("asha.patil@example.com")
        pax.findViewById<EditText>(R.id.etMobileNumber).setText(mobile)
    }

    /** Names the travellers, gives the contact and opens the payment screen once its fare is in. */
    private fun payment(pax: PassengerDetailsActivity): PaymentDetailsActivity {
        rows(pax.findViewById(R.id.rvTravellers)).forEachIndexed { i, r -> r.findViewById<EditText>(R.id.etFirstName).setText("Traveller $i") }
        contact(pax, "9876543210")
        pax.findViewById<View>(R.id.proceed).performClick()
        val pay = next(pax, PaymentDetailsActivity::class.java)
        val total = pay.findViewById<TextView>(R.id.tvTotalFare)
        val before = total.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the screen asks for the fare 2 s after it shows
        idleUntil { total.text.toString() != before }
        return pay
    }

    /** Confirms the booking on the payment screen and waits for its outcome: a sheet or the next screen. */
    private fun confirm(pay: PaymentDetailsActivity) {
        pay.findViewById<View>(R.id.btnContinue).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.okayTV).performClick()
        idleUntil { ShadowDialog.getLatestDialog() != sheet || shadowOf(pay).peekNextStartedActivity() != null }
    }

    @Test
    fun searchListsTheServersRoutesAndSortFilterAndModifyChangeTheList() {
        val home = homeWith("Pune", "Goa")
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time
        tab(home).findViewById<View>(R.id.tvSelectDate).performClick()
        answer(home, CalendarActivity::class.java) { calendar ->
            rows(calendar.window.decorView as ViewGroup)
            val grid = views(calendar.window.decorView).filterIsInstance<GridView>().first()
            val day = (0 until grid.count).first { SimpleDateFormat("yyyyMMdd").run { format(grid.getItemAtPosition(it)) == format(tomorrow) } }
            grid.performItemClick(grid.getChildAt(day), day, 0)
        }
        tab(home).findViewById<View>(R.id.btnSearch).performClick()
        val routes = next(home, AvailableRoutesActivity::class.java)
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(tomorrow), routes.intent.getStringExtra(app.getString(R.string.JOURNEY_DATE)))
        val list = routeList(routes)
        assertEquals(listOf("CB-41", "CB-43"), texts(list, R.id.tvNumber))

        sort(routes, R.string.cheapestFirst)
        assertEquals(listOf("CB-43", "CB-41"), texts(list, R.id.tvNumber))
        // CB-41 leaves at 20:30, CB-43 at 06:30
        sort(routes, R.string.lateDeparture)
        assertEquals(listOf("CB-41", "CB-43"), texts(list, R.id.tvNumber))
        sort(routes, R.string.earlyDeparture)
        assertEquals(listOf("CB-43", "CB-41"), texts(list, R.id.tvNumber))
        routes.findViewById<View>(R.id.layout_sort_filter).performClick()
        answer(routes, FilterActivity::class.java) { filter ->
            filter.findViewById<View>(R.id.layout_sleeper_unselected).performClick()
            filter.findViewById<View>(R.id.btnApply).performClick()
        }
        assertEquals(listOf("CB-41"), texts(list, R.id.tvNumber))

        routes.findViewById<View>(R.id.editImgVW).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = routes.supportFragmentManager.findFragmentByTag("BSDialogFragment")!!.requireView()
        sheet.findViewById<View>(R.id.tvDestination).performClick()
        pickCity(routes, "Mumbai")
        sheet.findViewById<View>(R.id.btnSearch).performClick()
        assertTrue(routes.isFinishing)
        assertEquals(listOf("CB-21"), texts(routeList(next(routes, AvailableRoutesActivity::class.java)), R.id.tvNumber))

        // The operator lists Nashik - Goa but runs no bus on it.
        val none = routes("Nashik", "Goa")
        idleUntil { none.findViewById<View>(R.id.layout_no_service_bottom).isShown }
        assertFalse(none.findViewById<View>(R.id.rvSearchList).isShown)
    }

    @Test
    fun walletBookingBooksTheSeatsDebitsTheWalletAndOpensTheTicket() {
        val token = logIn("asha.patil@example.com", "asha@1234")
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        seat(coach, 6)
        assertEquals("₹900.00", coach.findViewById<TextView>(R.id.tvTotalFare).text)
        val pay = payment(passengers(coach))

        // 900 for two seats, 5% GST and the 2% cancel protection the screen starts with
        pay.findViewById<View>(R.id.viewBreakupTV).performClick()
        assertEquals("₹ 963.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.totalPayableValueTV).text)
        pay.findViewById<View>(R.id.moreOfferTV).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.couponET).setText("FIRST10")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.applyTV).performClick()
        idleUntil { pay.findViewById<TextView>(R.id.tvTotalFare).text == "₹868.5" }

        confirm(pay)
        assertEquals(2500 - 868.5, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewTicketTV))
        val ticket = next(pay, BookingDetailsActivity::class.java)
        idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text.startsWith("PNR") }
        ticket.shown<TextView>(R.id.pnrTV)
        assertEquals("Sion Circle", ticket.shown<TextView>(R.id.pickupValueTV).text)
        assertEquals("Wakad", ticket.shown<TextView>(R.id.dropUpValueTV).text)
        assertEquals(2, ticket.shown<RecyclerView>(R.id.rvPassengers).adapter!!.itemCount)
        assertEquals("Traveller 0", ticket.shown<TextView>(R.id.tvName).text.trim())
        assertEquals("₹ 868.5", ticket.shown<TextView>(R.id.tvFare).text)
        // a paid ticket has no phone-booking panel to pay from
        assertFalse(ticket.findViewById<View>(R.id.layout_booking).isShown)
    }

    @Test
    fun thePromotionalWalletPaysItsShareOfAWalletBookingAndItsFilterListsIt() {
        server.operator.addProperty("is_promotional_wallet", true)
        logIn("neha.desai@example.com", "neha@1234")
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        val pay = payment(passengers(coach))

        // 20% of the 450 fare comes from her 300 promotional balance, the rest of 481.5 from her 1000
        tap(pay.findViewById(R.id.viewBreakupTV))
        val breakup = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.fareRV)
        assertEquals("₹ 90.0", shown(row(breakup, R.id.tv_title, "Promotional Balance").findViewById<TextView>(R.id.tv_value)).text)
        ShadowDialog.getLatestDialog().dismiss()
        confirm(pay)

        val wallet = Robolectric.buildActivity(WalletInfoActivity::class.java).setup().get()
        idleUntil { wallet.viewPager.adapter != null }
        assertEquals("Promotional : ₹ 210.00", wallet.shown<TextView>(R.id.text_promotion_balance).text)
        assertEquals("Non-promotional : ₹ 608.50", wallet.shown<TextView>(R.id.text_non_promotion_balance).text)
        tap(wallet.findViewById(R.id.tvPromotional))
        assertEquals(listOf("- ₹ 90.00", "+ ₹ 300.00"),
            rows(wallet.shown(R.id.rvTransactionHistory)).map { shown(it.findViewById<TextView>(R.id.tvCharteredAmount)).text.toString() })
    }

    @Test
    fun aPhoneBookingIsHeldUnpaidAndItsTicketOffersToPay() {
        server.operator.addProperty("is_phone_booking_allowed", true)
        val token = logIn("asha.patil@example.com", "asha@1234")
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        val pay = payment(passengers(coach))
        tap(row(pay.findViewById(R.id.rvPaymentMethod), R.id.radioPayOptions, "Phone Booking").findViewById(R.id.layout_payment))
        confirm(pay)
        assertEquals(2500.0, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewTicketTV))
        val ticket = next(pay, BookingDetailsActivity::class.java)
        idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text.startsWith("PNR") }
        tap(ticket.findViewById(R.id.btnGoBack2))
        val phoneBooking = next(ticket, PhoneBookingActivity::class.java)
        assertEquals(ticket.shown<TextView>(R.id.pnrTV).text, phoneBooking.findViewById<TextView>(R.id.tvPnr).text)
    }

    @Test
    fun anOnlinePaymentThatIsNotMadeEndsUnbookedAndFreesTheSeats() {
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        seat(coach, 6)
        val pay = payment(passengers(coach))
        // A guest pays online only.
        confirm(pay)

        val gateway = next(pay, PaymentGatewayActivity::class.java)
        submitPage(gateway.findViewById(R.id.webView))
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.bookingFailed), sheet.findViewById<TextView>(R.id.bookedTV).text)

        sheet.findViewById<View>(R.id.viewTicketTV).performClick()
        val ticket = next(gateway, BookingDetailsActivity::class.java)
        idleUntil { ticket.findViewById<TextView>(R.id.layout_bookingDetailsError).visibility == View.VISIBLE }
        assertTrue(ticket.findViewById<TextView>(R.id.layout_bookingDetailsError).text.contains("no seat is booked"))
        val resId = coach.intent.getStringExtra(app.getString(R.string.RESERVATION_ID))
        val seats = api.serviceDetails(resId, "1", "2", "false", "", "").execute().body()!!.coachDetails!!.seatDetails!!
        assertTrue(seats.filter { it.number == "5" || it.number == "6" }.all { it.available == true })
    }

    @Test
    fun theSeatMapRefusesABookedSeatNoSeatAndTooManySeats() {
        val routes = routes("Mumbai", "Pune")
        val coach = coach(routes, "CB-11")
        // Someone else is paying for seat 7 meanwhile; the map shows it taken once reloaded.
        val resId = coach.intent.getStringExtra(app.getString(R.string.RESERVATION_ID))
        val booking = """{"seat_details": [{"seat_number": "7", "name": "Ravi", "age": "40", "sex": "M"}],
            "contact_detail": {"email": "ravi@example.com", "mobile_number": "9800000000"}}"""
        OkHttpClient().newCall(Request.Builder().url("${server.url}book_ticket.json?res_id=$resId")
            .post(booking.toRequestBody("application/json".toMediaType())).build()).execute()
        val again = coach(routes, "CB-11")

        again.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(app.getString(R.string.pleaseSelectSeat), toast())
        seat(again, 7)
        assertEquals(app.getString(R.string.seatIsBooked), toast())
        (9..19).forEach { seat(again, it) }
        again.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(app.getString(R.string.selectSeatRestrictionMsg), toast())
        assertNull(shadowOf(again).nextStartedActivity)

        // The bus information sheet opens each of its three tabs.
        tap(again.findViewById(R.id.bottombar))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = again.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as ActionBottomDialogFragment
        val pager = sheet.requireView().findViewById<ViewPager>(R.id.viewpager_bus)
        (0..2).forEach { pager.currentItem = it; shadowOf(Looper.getMainLooper()).idle() }
        val pages = sheet.childFragmentManager.fragments
        assertTrue(pages.any { it is BusAmenitiesFragment } && pages.any { it is ViaCityFragment })
    }

    @Test
    fun thePassengerFormRefusesAnEmptyNameAndABadMobile() {
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        val pax = passengers(coach)
        val name = rows(pax.findViewById(R.id.rvTravellers))[0].findViewById<EditText>(R.id.etFirstName)
        contact(pax, "9876543210")
        pax.findViewById<View>(R.id.proceed).performClick()
        assertEquals("Please enter name", name.error)

        name.setText("Asha")
        contact(pax, "98765")
        pax.findViewById<View>(R.id.proceed).performClick()
        assertEquals(app.getString(R.string.enterCorrectNumber), toast())
        assertNull(shadowOf(pax).nextStartedActivity)
    }
}
