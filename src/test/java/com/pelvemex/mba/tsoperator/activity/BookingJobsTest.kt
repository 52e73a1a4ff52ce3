/*
 * Runs searching, seat choice, passenger details, offers and payment through the real activities
 * under Robolectric, with the test booking server from ServerTest behind them. Tests move from
 * screen to screen through the shared helpers imported above. Screens started for a result go
 * through answer: it opens the child screen, lets the test act on it, and feeds the child's result
 * back to the caller; sort builds on answer. Checks read the drawn views, toasts, dialogs and
 * intent extras, and the server's API for wallet balances, points and seat availability. Operator
 * switches are set per test on server.operator before any screen loads them.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioButton
import android.widget.TextView

import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.bookFromWallet
import com.pelvemex.mba.tsoperator.coach
import com.pelvemex.mba.tsoperator.confirm
import com.pelvemex.mba.tsoperator.contact
import com.pelvemex.mba.tsoperator.homeWith
import com.pelvemex.mba.tsoperator.passengers
import com.pelvemex.mba.tsoperator.payment
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.BusAmenitiesFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.fragments.ViaCityFragment
import com.pelvemex.mba.tsoperator.pickCity
import com.pelvemex.mba.tsoperator.pickDate
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.routeList
import com.pelvemex.mba.tsoperator.routes
import com.pelvemex.mba.tsoperator.row
import com.pelvemex.mba.tsoperator.rows
import com.pelvemex.mba.tsoperator.seat
import com.pelvemex.mba.tsoperator.shown
import com.pelvemex.mba.tsoperator.stops
import com.pelvemex.mba.tsoperator.tab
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar

/**
 * Searching and booking, from the home tab to the ticket, through the real screens and the
 * booking server replacement.
 */
@RunWith(RobolectricTestRunner::class)
class BookingJobsTest : ServerTest() {
    /**
     * Used to look up string resources, so that expectations follow the app's own texts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The text of view id in each row of list, in row order.
     */
    private fun texts(list: ViewGroup, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Yields v first, then every descendant depth first; a view that is not a ViewGroup yields
     * only itself. Because the sequence is lazy, a search such as first stops at the first match.
     */
    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Opens the screen [from] started for a result, lets [act] answer it, and hands the answer back. */
    private fun <T : Activity> answer(from: Activity, type: Class<T>, act: (T) -> Unit) {
        // The start request is peeked, not taken, before next takes the child screen, because
        // receiveResult needs that same intent to route the answer back to from.
        val started = shadowOf(from).peekNextStartedActivityForResult()
        val screen = next(from, type)
        act(screen)
        // The child's own result code and intent, as it set them, are delivered to from as if the
        // child had returned.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Sorts the listed routes with the filter screen's sort option [by]. */
    private fun sort(routes: AvailableRoutesActivity, by: Int) {
        // The chosen sort's radio button is found by its label, so the string resource passed as
        // by must match a row's text.
        tap(routes.findViewById(R.id.layout_sort_filter))
        answer(routes, FilterActivity::class.java) { filter ->
            row(filter.findViewById(R.id.rvSortOptions), R.id.rbSortBy, app.getString(by)).performClick()
            tap(filter.findViewById(R.id.btnApply))
        }
    }

    @Test
    fun searchListsTheServersRoutesAndSortFilterAndModifyChangeTheList() {
        val home = homeWith("Pune", "Goa")
        // Days are compared only by yyyyMMdd below, so the time of day in this value does not
        // matter.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time
        tab(home).findViewById<View>(R.id.tvSelectDate).performClick()
        answer(home, CalendarActivity::class.java) { calendar ->
            rows(calendar.window.decorView as ViewGroup)
            // The calendar's day grid is found by walking the whole view tree for the first
            // GridView.
            val grid = views(calendar.window.decorView).filterIsInstance<GridView>().first()
            // This is the grid position whose item formats to the same day as tomorrow; first
            // throws if the shown month has no such day.
            val day = (0 until grid.count).first { SimpleDateFormat("yyyyMMdd").run { format(grid.getItemAtPosition(it)) == format(tomorrow) } }
            grid.performItemClick(grid.getChildAt(day), day, 0)
        }
        tab(home).findViewById<View>(R.id.btnSearch).performClick()
        val routes = next(home, AvailableRoutesActivity::class.java)
        // The search passes the date on as yyyy-MM-dd under the JOURNEY_DATE key.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(tomorrow), routes.intent.getStringExtra(app.getString(R.string.JOURNEY_DATE)))
        val list = routeList(routes)
        // Unsorted, the server's order puts CB-41 before CB-43.
        assertEquals(listOf("CB-41", "CB-43"), texts(list, R.id.tvNumber))

        sort(routes, R.string.cheapestFirst)
        // cheapestFirst puts CB-43 first, so CB-43 is the cheaper bus.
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
        // The modify sheet is a tagged fragment, which only attaches after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = routes.supportFragmentManager.findFragmentByTag("BSDialogFragment")!!.requireView()
        sheet.findViewById<View>(R.id.tvDestination).performClick()
        pickCity(routes, "Mumbai")
        sheet.findViewById<View>(R.id.btnSearch).performClick()
        // Searching from the sheet finishes this list and starts a new one with Mumbai as the
        // destination, where only CB-21 is listed.
        assertTrue(routes.isFinishing)
        assertEquals(listOf("CB-21"), texts(routeList(next(routes, AvailableRoutesActivity::class.java)), R.id.tvNumber))

        // The operator lists Nashik - Goa but runs no bus on it.
        val none = routes("Nashik", "Goa")
        // With no bus on the route, the no-service panel shows and the result list stays hidden.
        idleUntil { none.findViewById<View>(R.id.layout_no_service_bottom).isShown }
        assertFalse(none.findViewById<View>(R.id.rvSearchList).isShown)
    }

    @Test
    fun walletBookingBooksTheSeatsDebitsTheWalletAndOpensTheTicket() {
        val token = logIn("asha.patil@example.com", "asha@1234")
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        seat(coach, 6)
        // Two seats at 450 each show as ₹900.00 on the seat screen.
        assertEquals("₹900.00", coach.findViewById<TextView>(R.id.tvTotalFare).text)
        val pay = payment(passengers(coach))

        // 900 for two seats, 5% GST and the 2% cancel protection the screen starts with
        pay.findViewById<View>(R.id.viewBreakupTV).performClick()
        // 900 plus 5% is 945, and 2% of 900 adds 18, giving 963.0.
        assertEquals("₹ 963.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.totalPayableValueTV).text)
        pay.findViewById<View>(R.id.moreOfferTV).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.couponET).setText("FIRST10")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.applyTV).performClick()
        // The coupon is checked on the server, so the test waits for the total to change. It ends
        // 94.5 below 963.
        idleUntil { pay.findViewById<TextView>(R.id.tvTotalFare).text == "₹868.5" }

        confirm(pay)
        // The wallet starts at 2500 and is debited by the discounted total, leaving 1631.5.
        assertEquals(2500 - 868.5, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewTicketTV))
        val ticket = next(pay, BookingDetailsActivity::class.java)
        // The ticket's details load asynchronously, and the PNR prefix marks that they have
        // arrived.
        idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text.startsWith("PNR") }
        ticket.shown<TextView>(R.id.pnrTV)
        assertEquals("Sion Circle", ticket.shown<TextView>(R.id.pickupValueTV).text)
        assertEquals("Wakad", ticket.shown<TextView>(R.id.dropUpValueTV).text)
        // One passenger row for each of the two booked seats.
        assertEquals(2, ticket.shown<RecyclerView>(R.id.rvPassengers).adapter!!.itemCount)
        assertEquals("Traveller 0", ticket.shown<TextView>(R.id.tvName).text.trim())
        assertEquals("₹ 868.5", ticket.shown<TextView>(R.id.tvFare).text)
        // a paid ticket has no phone-booking panel to pay from
        assertFalse(ticket.findViewById<View>(R.id.layout_booking).isShown)
    }

    @Test
    fun eachOfferTypeOfTheOffersPanelLowersTheTotalAndRedeemedSmartMilesAreSpent() {
        val token = logIn("asha.patil@example.com", "asha@1234")
        // Asha's earlier trip: 472.5 paid earns 9 points, and its PNR is hers to quote
        val earlier = bookFromWallet(3, "5")
        val coach = coach(routes("Mumbai", "Pune"), "CB-12")
        seat(coach, 2)
        val pay = payment(passengers(coach))
        val total = pay.shown<TextView>(R.id.tvTotalFare)
        // The text is compared exactly, so amounts are written the way the screen prints them,
        // such as 856.0.
        fun totalIs(amount: String) = idleUntil { total.text == "₹$amount" }
        // a lower berth at 800, 5% GST and the 2% cancel protection
        totalIs("856.0")
        tap(pay.findViewById(R.id.layout_offers))
        val types = pay.shown<RecyclerView>(R.id.rvOffers)
        assertEquals(listOf("Redeem Smart Miles points", "Quote your previous PNR", "Have Privilege Card", "Offer Coupons", "Promotion Coupons"),
            texts(types, R.id.rbOption))
        // chooses offer [type], which drops the offer applied before, and applies the row of [list] whose [id] reads [text]
        fun apply(type: String, list: RecyclerView, id: Int, text: String) {
            // The 856.0 check confirms that the earlier offer is gone, so each offer is measured
            // from the plain total.
            tap(row(types, R.id.rbOption, type))
            totalIs("856.0")
            tap(row(shown(list), id, text).findViewById(R.id.tvApplyCoupon))
        }
        // Offer coupons and promotion coupons both use the list id rvPromotionCouponsNew, so the
        // list is looked up inside its own panel.
        fun couponList(panel: Int) = pay.findViewById<View>(panel).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew)

        apply("Offer Coupons", couponList(R.id.offerCouponsNew), R.id.tvCouponCode, "NIGHT100")
        // 105 less than 856.0; with GST at 5%, that is 100 off the fare.
        totalIs("751.0")
        apply("Promotion Coupons", couponList(R.id.promotionalCouponsNew), R.id.tvCouponCode, "APP50")
        // 52.5 less, which is 50 off the fare plus the 2.5 of GST on it.
        totalIs("803.5")

        tap(row(types, R.id.rbOption, "Quote your previous PNR"))
        totalIs("856.0")
        // a check box reports no click handler, so it is clicked rather than tapped
        pay.shown<CheckBox>(R.id.chkPnr).performClick()
        pay.shown<EditText>(R.id.etPnrNumber).setText(earlier)
        tap(pay.findViewById(R.id.btnPreviousPnr))
        // 5% of the fare
        totalIs("814.0")
        assertEquals("₹ 40.0", pay.shown<TextView>(R.id.tvPnrDiscount).text)

        tap(row(types, R.id.rbOption, "Have Privilege Card"))
        totalIs("856.0")
        val card = pay.shown<EditText>(R.id.etCardNumber)
        card.setText("PC0000")
        tap(pay.findViewById(R.id.btnValidateCard))
        // An unknown card only raises a toast and leaves the total unchanged.
        idleUntil { toast() == "Privilege card PC0000 is not valid" }
        totalIs("856.0")
        card.setText("PC4455")
        tap(pay.findViewById(R.id.btnValidateCard))
        // the card's 10%
        totalIs("772.0")
        // offer_clear drops the card discount and restores 856.0.
        tap(pay.findViewById(R.id.offer_clear))
        totalIs("856.0")

        // the 9 points at 1 each
        apply("Redeem Smart Miles points", pay.findViewById(R.id.rvOfferCoupons), R.id.tvCouponDetail, "9")
        // 9 off the fare is 9.45 with GST, so 856.0 becomes 846.55.
        totalIs("846.55")
        confirm(pay)
        // 2500 less both trips, 472.5 and 846.55, leaves 1180.95.
        assertEquals(2500 - 472.5 - 846.55, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)
        // the two trips earn 26 points, and 9 of them are spent
        assertEquals(17, api.getSmartMilesPoints(token).execute().body()!!["points"].asInt)
    }

    @Test
    fun thePromotionalWalletPaysItsShareOfAWalletBookingAndItsFilterListsIt() {
        // Set on the server before the screens load, so the payment screen sees the promotional
        // wallet enabled.
        server.operator.addProperty("is_promotional_wallet", true)
        logIn("neha.desai@example.com", "neha@1234")
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        val pay = payment(passengers(coach))

        // 20% of the 450 fare comes from her 300 promotional balance, the rest of 481.5 from her 1000
        tap(pay.findViewById(R.id.viewBreakupTV))
        val breakup = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.fareRV)
        assertEquals("₹ 90.0", shown(row(breakup, R.id.tv_title, "Promotional Balance").findViewById<TextView>(R.id.tv_value)).text)
        // The breakup dialog is dismissed before confirming.
        ShadowDialog.getLatestDialog().dismiss()
        confirm(pay)

        val wallet = Robolectric.buildActivity(WalletInfoActivity::class.java).setup().get()
        idleUntil { wallet.viewPager.adapter != null }
        // 300 less 90 leaves 210.00. The remaining 391.5 of the 481.5 total comes from 1000,
        // leaving 608.50.
        assertEquals("Promotional : ₹ 210.00", wallet.shown<TextView>(R.id.text_promotion_balance).text)
        assertEquals("Non-promotional : ₹ 608.50", wallet.shown<TextView>(R.id.text_non_promotion_balance).text)
        tap(wallet.findViewById(R.id.tvPromotional))
        // The promotional filter shows the 90 debit, then the earlier 300 credit.
        assertEquals(listOf("- ₹ 90.00", "+ ₹ 300.00"),
            rows(wallet.shown(R.id.rvTransactionHistory)).map { shown(it.findViewById<TextView>(R.id.tvCharteredAmount)).text.toString() })
    }

    @Test
    fun aPhoneBookingIsHeldUnpaidAndItsTicketOffersToPay() {
        // Phone booking has to be allowed for its payment row to appear.
        server.operator.addProperty("is_phone_booking_allowed", true)
        val token = logIn("asha.patil@example.com", "asha@1234")
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        val pay = payment(passengers(coach))
        // The payment row is found by its radio's label and tapped on its whole layout.
        tap(row(pay.findViewById(R.id.rvPaymentMethod), R.id.radioPayOptions, "Phone Booking").findViewById(R.id.layout_payment))
        confirm(pay)
        // The phone booking is held unpaid, so the wallet stays at 2500.
        assertEquals(2500.0, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewTicketTV))
        val ticket = next(pay, BookingDetailsActivity::class.java)
        idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text.startsWith("PNR") }
        // On the unpaid ticket, btnGoBack2 opens PhoneBookingActivity for the same PNR.
        tap(ticket.findViewById(R.id.btnGoBack2))
        val phoneBooking = next(ticket, PhoneBookingActivity::class.java)
        assertEquals(ticket.shown<TextView>(R.id.pnrTV).text, phoneBooking.findViewById<TextView>(R.id.tvPnr).text)
    }

    @Test
    fun theServicesNoticeShowsOnContinueBeforeTheConfirmation() {
        server.operator.addProperty("is_pop_up_enabled", true)
        val pay = payment(passengers(coach(routes("Pune", "Goa"), "CB-43").also { seat(it, 5) }))
        // With the pop-up switch on, Continue shows the notice first.
        tap(pay.shown(R.id.btnContinue))
        val notice = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(notice.isShowing)
        assertEquals("Road works near Kolhapur", shadowOf(notice).title)
        // Cancel leaves the payment screen as it was; Continue goes on to the confirmation sheet.
        tap(notice.getButton(AlertDialog.BUTTON_NEGATIVE))
        // The dialog's dismissal runs on the main looper, so the looper is idled before isShowing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(notice.isShowing)
        tap(pay.shown(R.id.btnContinue))
        // This time the positive button goes on to the confirmation sheet that holds okayTV.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        shadowOf(Looper.getMainLooper()).idle()
        shown<View>(ShadowDialog.getLatestDialog().findViewById(R.id.okayTV))
    }

    @Test
    fun anOnlinePaymentThatIsNotMadeEndsUnbookedAndFreesTheSeats() {
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        seat(coach, 6)
        val pay = payment(passengers(coach))
        // A guest pays online only.
        confirm(pay)

        // The gateway's web page is submitted, and the sheet that follows reads bookingFailed.
        val gateway = next(pay, PaymentGatewayActivity::class.java)
        submitPage(gateway.findViewById(R.id.webView))
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.bookingFailed), sheet.findViewById<TextView>(R.id.bookedTV).text)

        sheet.findViewById<View>(R.id.viewTicketTV).performClick()
        val ticket = next(gateway, BookingDetailsActivity::class.java)
        // The ticket screen shows its error view once the failed booking's details have loaded.
        idleUntil { ticket.findViewById<TextView>(R.id.layout_bookingDetailsError).visibility == View.VISIBLE }
        assertTrue(ticket.findViewById<TextView>(R.id.layout_bookingDetailsError).text.contains("no seat is booked"))
        val resId = coach.intent.getStringExtra(app.getString(R.string.RESERVATION_ID))
        // The seat map is fetched straight from the server with the coach screen's reservation id.
        // Seats 5 and 6 must be available again.
        val seats = api.serviceDetails(resId, "1", "2", "false", "", "").execute().body()!!.coachDetails!!.seatDetails!!
        assertTrue(seats.filter { it.number == "5" || it.number == "6" }.all { it.available == true })
    }

    @Test
    fun theSeatMapRefusesABookedSeatNoSeatAndTooManySeats() {
        val routes = routes("Mumbai", "Pune")
        val coach = coach(routes, "CB-11")
        // Someone else is paying for seat 7 meanwhile; the map shows it taken once reloaded.
        val resId = coach.intent.getStringExtra(app.getString(R.string.RESERVATION_ID))
        // A raw POST to book_ticket.json with this reservation id books seat 7 for another
        // passenger, with no app screen involved.
        val booking = """{"seat_details": [{"seat_number": "7", "name": "Ravi", "age": "40", "sex": "M"}],
            "contact_detail": {"email": "ravi@example.com", "mobile_number": "9800000000"}}"""
        OkHttpClient().newCall(Request.Builder().url("${server.url}book_ticket.json?res_id=$resId")
            .post(booking.toRequestBody("application/json".toMediaType())).build()).execute()
        // Opening the coach screen again reloads the map with seat 7 taken.
        val again = coach(routes, "CB-11")

        again.findViewById<View>(R.id.btnDone).performClick()
        // Done with no seat chosen only raises a toast.
        assertEquals(app.getString(R.string.pleaseSelectSeat), toast())
        seat(again, 7)
        assertEquals(app.getString(R.string.seatIsBooked), toast())
        (9..19).forEach { seat(again, it) }
        again.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(app.getString(R.string.selectSeatRestrictionMsg), toast())
        // No screen was started by the refused Done.
        assertNull(shadowOf(again).nextStartedActivity)

        // The bus information sheet opens each of its three tabs.
        tap(again.findViewById(R.id.bottombar))
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is the fragment tagged ActionBottomDialog, attached once the looper has run.
        val sheet = again.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as ActionBottomDialogFragment
        val pager = sheet.requireView().findViewById<ViewPager>(R.id.viewpager_bus)
        (0..2).forEach { pager.currentItem = it; shadowOf(Looper.getMainLooper()).idle() }
        val pages = sheet.childFragmentManager.fragments
        assertTrue(pages.any { it is BusAmenitiesFragment })
        // the via-city page, open last, lists the stops with their times
        val via = shown(pages.first { it is ViaCityFragment }.requireView().findViewById<RecyclerView>(R.id.listRV))
        assertEquals(listOf("07:00 Dadar East", "07:20 Sion Circle", "10:20 Wakad", "11:00 Swargate"),
            rows(via).map { "${shown(it.findViewById<TextView>(R.id.tvTime)).text} ${shown(it.findViewById<TextView>(R.id.tvName)).text}" })
    }

    @Test
    fun theBusInformationSheetStillListsTheViaCitiesAfterTheScreenIsRecreated() {
        val routes = routes("Mumbai", "Pune")
        row(routeList(routes), R.id.tvNumber, "CB-11").findViewById<View>(R.id.mainCL).performClick()
        // The coach screen is built from its start intent through an ActivityController, which the
        // test keeps in order to call recreate on it later.
        val screen = Robolectric.buildActivity(CoachActivity::class.java, shadowOf(routes).nextStartedActivity).setup()
        // Before the bottom bar is tapped, the test waits until layoutSeatlower holds a view with
        // id 1.
        idleUntil { screen.get().findViewById<ViewGroup>(R.id.layoutSeatlower).findViewById<View>(1) != null }
        tap(screen.get().findViewById(R.id.bottombar))
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is looked up on each call, because recreate replaces the activity and its
        // fragment manager, and an earlier reference would point at the old sheet.
        fun sheet() = screen.get().supportFragmentManager.findFragmentByTag("ActionBottomDialog") as ActionBottomDialogFragment
        // Page 2 is the via-city page, the last of the three.
        sheet().requireView().findViewById<ViewPager>(R.id.viewpager_bus).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        // the device is turned, so Android re-creates the screen, the sheet and its pages
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val via = shown(sheet().childFragmentManager.fragments.first { it is ViaCityFragment }.requireView().findViewById<RecyclerView>(R.id.listRV))
        // The same four stops as the via-city check in the seat-map test.
        assertEquals(4, rows(via).size)
    }

    /** The name of the stop whose radio is checked in the stops list of [points]. */
    private fun checkedStop(points: View) = rows(points.findViewById(R.id.rvBoardingDroppingPoints))
        .single { it.findViewById<RadioButton>(R.id.radioBoarding).isChecked }.findViewById<TextView>(R.id.tvBoardingPointName).text.toString()

    @Test
    fun aPickUpPointFoundBySearchIsTheOneChosen() {
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        // The boarding fragment is found by type among the stops screen's fragments.
        val boarding = stops(coach).supportFragmentManager.fragments.first { it is BoardingPointFragment }.requireView()
        // Typing Sion filters the stops down to one row, which single requires.
        shown(boarding.findViewById<EditText>(R.id.et_search_new)).setText("Sion")
        tap(rows(boarding.findViewById(R.id.rvBoardingDroppingPoints)).single().findViewById(R.id.radioBoarding))
        // The chosen stop is saved under the preference key pref boarding.
        assertEquals("Sion Circle", ModelPreferencesManager.getString("pref boarding"))
        // the search is cleared and the whole list shows again, checked at the stop that was chosen
        assertEquals("Sion Circle", checkedStop(boarding))
        // The dropping fragment lives in the same activity, which is reached through the boarding
        // view's context.
        val dropping = (boarding.context as BoardingDroppingActivity).supportFragmentManager.fragments.first { it is DroppingPointFragment }.requireView()
        shown(dropping.findViewById<EditText>(R.id.et_search_new)).setText("Swar")
        tap(rows(dropping.findViewById(R.id.rvBoardingDroppingPoints)).single().findViewById(R.id.radioBoarding))
        assertEquals("Swargate", checkedStop(dropping))
    }

    @Test
    fun thePassengerFormTakesEveryTravellerAndRefusesAnEmptyNameAndABadMobile() {
        // With passport details enabled, each traveller row gets issue and expiry date fields.
        server.operator.addProperty("is_passport_detail_enabled", true)
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        (5..7).forEach { seat(coach, it) }
        val pax = passengers(coach)
        // Idling 100 ms lets the list lay out its three rows before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // the rows the drawn screen holds, as the screen's own code reads them
        val list = pax.findViewById<RecyclerView>(R.id.rvTravellers)
        // The rows are the RecyclerView's attached children, and index 0 is the first traveller.
        val travellers = (0 until list.childCount).map { list.getChildAt(it) }
        contact(pax, "9876543210")
        tap(pax.findViewById(R.id.proceed))
        // An empty first name stops Proceed and sets an error on that field.
        assertEquals("Please enter name", travellers[0].findViewById<EditText>(R.id.etFirstName).error)

        travellers.forEachIndexed { i, r -> shown(r.findViewById<EditText>(R.id.etFirstName)).setText("Traveller $i") }
        contact(pax, "98765")
        tap(pax.findViewById(R.id.proceed))
        // A five-digit mobile number is refused with a toast, and no screen is started.
        assertEquals(app.getString(R.string.enterCorrectNumber), toast())
        assertNull(shadowOf(pax).nextStartedActivity)

        // The last traveller's passport dates are shown and the expiry date is picked in the calendar.
        shown(travellers.last().findViewById<TextView>(R.id.tvIssueDate))
        val expiry = LocalDate.now().plusDays(20)
        tap(travellers.last().findViewById(R.id.tvExpiryDate))
        pickDate(pax, expiry)
        // The expiry field prints the picked date as day-month-year.
        val expiryText = expiry.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        assertEquals(expiryText, shown(travellers.last().findViewById<TextView>(R.id.tvExpiryDate)).text.toString())

        // Business travel: a malformed GST number is refused and a good one alone gives its state.
        pax.shown<View>(R.id.chkBusinessTravel).performClick()
        val gst = pax.shown<EditText>(R.id.etGst)
        // The two GST numbers differ only in their fourteenth character. The first one draws the
        // invalid toast; the second one fills in the state.
        gst.setText("27ABCDE1234F1Y5")
        idleUntil { toast() == "Invalid GST number" }
        gst.setText("27ABCDE1234F1Z5")
        idleUntil { pax.shown<EditText>(R.id.etStateList).text.toString() == "Maharashtra" }
        pax.shown<EditText>(R.id.etResistrationName).setText("Sen Traders")
        // the seat screen was told male; the second traveller is a woman (a radio button reports no click handler)
        shown(travellers[1].findViewById<View>(R.id.rb_female)).performClick()

        contact(pax, "9876543210")
        // The looper is idled again so the form's pending updates finish before Proceed reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tap(pax.findViewById(R.id.proceed))
        val pay = next(pax, PaymentDetailsActivity::class.java)
        // The travellers reach the payment screen as a serialized SeatDetails extra under the
        // SEAT_DETAILS key.
        val seats = (pay.intent.getSerializableExtra(app.getString(R.string.SEAT_DETAILS)) as SeatDetails).seats!!
        assertEquals(listOf("Traveller 0", "Traveller 1", "Traveller 2"), seats.map { it.name.trim() })
        // Only the second traveller was switched to female, so the sexes read Mr, Ms, Mr.
        assertEquals(listOf("Mr", "Ms", "Mr"), seats.map { it.sex })
        assertEquals(expiryText, seats.last().passportExpiryDate)
        assertEquals("27ABCDE1234F1Z5", pay.intent.getStringExtra("gst_id"))
        // The business details travel as extras; pin_code_info is a JSON string that holds the
        // state.
        assertTrue(pay.intent.getStringExtra("pin_code_info")!!.contains("\"state\":\"Maharashtra\""))
    }
}
