package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.extensions.CalendarGridView
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.BoardingDroppingActivity
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.CoachActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.PassengerDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentDetailsActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat

import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/** [view], which the user must be able to see (list rows and seats have no resource id to name them by). */
fun <T : View> shown(view: T): T {
    assertTrue("${runCatching { view.resources.getResourceEntryName(view.id) }.getOrElse { "$view" }} is not shown", view.isShown)
    return view
}

/** The view [id] of this screen, which the user must be able to see. */
fun <T : View> Activity.shown(id: Int): T = shown(findViewById<T>(id))

/** Taps a view the user can see. */
fun tap(view: View) {
    assertTrue(shown(view).performClick())
}

/** Lays [list] out on a tall screen and gives its rows. */
fun rows(list: ViewGroup): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 20000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The row of [list] whose view [id] reads [text]. */
fun row(list: ViewGroup, id: Int, text: String) = rows(list).first { it.findViewById<TextView>(id).text.toString() == text }

/** Taps [city] in the city list that [from] opened for a result and hands it back. */
fun ServerTest.pickCity(from: Activity, city: String) {
    val asked = shadowOf(from).peekNextStartedActivityForResult()
    val cities = next(from, CityActivity::class.java)
    tap(row(cities.findViewById(R.id.rvCity), R.id.tvCityName, city))
    shadowOf(from).receiveResult(asked.intent, shadowOf(cities).resultCode, shadowOf(cities).resultIntent)
}

/** Presses the positive button of the dialog on screen. */
fun confirmDialog() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Stores the operator's colours and date format as the splash does from its configuration. */
fun ServerTest.storeOperatorLook() {
    val meta = api.getAngularMeta("Android", "").execute().body()!!.result!![0]
    ModelPreferencesManager.putAppColorCodes(meta.appColorCodes)
    ModelPreferencesManager.putServerDateFormat(getServerDateFormat(meta.serverDateFormat!!))
}

/** The server's login reply, without storing it. */
fun ServerTest.loginReply(email: String, password: String) =
    api.login("Android", LoginRequest().apply { user = User().apply { this.email = email; this.password = password } }).execute().body()!!

private fun ServerTest.ashasToken() = loginReply("asha.patil@example.com", "asha@1234").body!!.customer!!.authenticationToken!!

/**
 * Books [seat] on the Mumbai - Pune morning bus [daysAhead] days from now for Asha, paid from her
 * wallet; gives the PNR.
 */
fun ServerTest.bookFromWallet(daysAhead: Long, seat: String): String {
    val date = LocalDate.now().plusDays(daysAhead).toString()
    val resId = api.availableRoutes("1", "2", date).execute().body()!!.result!!.first { it.number == "CB-11" }.reservationId!!
    val request = APIClient.gson.fromJson(
        """{"seat_details": [{"seat_number": "$seat", "name": "Asha Patil", "age": "35", "sex": "Female"}],
            "contact_detail": {"email": "asha.patil@example.com", "mobile_number": "9876543210"}}""",
        BookETicketRequest::class.java
    )
    return api.bookETicket("$resId", "1", "2", "101", "201", "false", seat, "", "1", "", "false", "true",
        "false", "", ashasToken(), "false", "false", "", false, request).execute().body()!!["ticket_number"].asString
}

/** Cancels Asha's whole ticket with a refund to her wallet, as CancelTicketDetailsActivity asks. */
fun ServerTest.cancelTicket(pnr: String) {
    val reply = api.cancelTicketPartiallyWallet(pnr, "asha.patil@example.com", "", "3", ashasToken(), "").execute().body()!!
    assertTrue(reply.message, reply.code == "200")
}

/**
 * Opens the ticket [pnr] of the customer with [token] with the extras a My Trips tab gives it
 * ([tab]: FutureFragment.TAG, or PreviousFragment.TAG for a past trip), once the server's details
 * are shown.
 */
fun ServerTest.openTicket(token: String, pnr: String, tab: String): BookingDetailsActivity {
    val app = RuntimeEnvironment.getApplication()
    val trip = api.getBooking(token, token).execute().body()!!.body!!.transactions!!.first { it.pnrNumber == pnr }
    val intent = Intent(app, BookingDetailsActivity::class.java)
        .putExtra(app.getString(R.string.BOOKING_TYPE), tab)
        .putExtra(app.getString(R.string.BOARDING_DESTINATION), "${trip.originName} - ${trip.destinationName}")
        .putExtra(app.getString(R.string.JOURNEY_DATE), trip.travelDate!!.getDateEDMY())
        .putExtra(app.getString(R.string.TRANSACTION), trip)
        .putExtra(app.getString(R.string.PNR_NUMBER), pnr)
    val ticket = Robolectric.buildActivity(BookingDetailsActivity::class.java, intent).setup().get()
    idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text == pnr }
    return ticket
}

/**
 * Follows [from] into the CalendarActivity it started for a result, taps [date] there as a user
 * would, paging forward to its month, and hands the calendar's result back to [from].
 */
fun ServerTest.pickDate(from: Activity, date: LocalDate) {
    val calendar = next(from, CalendarActivity::class.java)
    val view = calendar.findViewById<CalendarView>(R.id.calendarView)
    fun grids(v: View): List<CalendarGridView> =
        if (v is CalendarGridView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { grids(v.getChildAt(it)) } else emptyList()
    for (page in 0..3) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
        val hit = grids(view).flatMap { g -> (0 until g.count).map { g to it } }.firstOrNull { (g, i) ->
            (g.getItemAtPosition(i) as Date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate() == date
        }
        if (hit != null) {
            val (grid, i) = hit
            grid.performItemClick(grid.adapter.getView(i, null, grid), i, i.toLong())
            assertTrue("$date is not open in the calendar", calendar.isFinishing)
            shadowOf(from).receiveResult(calendar.intent, shadowOf(calendar).resultCode, shadowOf(calendar).resultIntent)
            return
        }
        view.findViewById<View>(com.applandeo.materialcalendarview.R.id.forwardButton).performClick()
    }
    throw AssertionError("$date is not in the calendar")
}

fun tab(home: HomeActivity) = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
    .childFragmentManager.fragments[0].requireView()

/** Starts the app, goes home and picks the two cities there. */
fun ServerTest.homeWith(from: String, to: String): HomeActivity {
    val home = startApp()
    idleUntil { ModelPreferencesManager.originCity?.isNotEmpty() == true }
    tab(home).findViewById<View>(R.id.tvSource).performClick()
    pickCity(home, from)
    tab(home).findViewById<View>(R.id.tvDestination).performClick()
    pickCity(home, to)
    return home
}

fun ServerTest.routeList(routes: AvailableRoutesActivity): RecyclerView =
    routes.findViewById<RecyclerView>(R.id.rvSearchList).also { list -> idleUntil { (list.adapter?.itemCount ?: 0) > 0 } }

/** Tomorrow's services between the cities, searched with the home tab's Tomorrow button. */
fun ServerTest.routes(from: String, to: String): AvailableRoutesActivity {
    val home = homeWith(from, to)
    tab(home).findViewById<View>(R.id.tvTomorrowDate).performClick()
    return next(home, AvailableRoutesActivity::class.java)
}

fun ServerTest.coach(routes: AvailableRoutesActivity, number: String): CoachActivity {
    row(routeList(routes), R.id.tvNumber, number).findViewById<View>(R.id.mainCL).performClick()
    val coach = next(routes, CoachActivity::class.java)
    idleUntil { coach.findViewById<ViewGroup>(R.id.layoutSeatlower).findViewById<View>(1) != null }
    return coach
}

/** Taps seat [n] of the lower deck and answers the gender question with male when it is asked. */
fun ServerTest.seat(coach: CoachActivity, n: Int) {
    coach.findViewById<ViewGroup>(R.id.layoutSeatlower).findViewById<View>(n).performClick()
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    if (popup?.isShowing == true) popup.contentView.findViewById<View>(R.id.maleIV).performClick()
}

/** Goes on from the chosen seats to the stops screen, once its lists are in. */
fun ServerTest.stops(coach: CoachActivity): BoardingDroppingActivity {
    tap(coach.findViewById(R.id.btnDone))
    return next(coach, BoardingDroppingActivity::class.java).also { shadowOf(Looper.getMainLooper()).idle() }
}

/** Goes on from the chosen seats, boards at pick-up point [boarding] (the second unless told) and leaves at the first drop-off. */
fun ServerTest.passengers(coach: CoachActivity, boarding: Int = 1): PassengerDetailsActivity {
    val stops = stops(coach)
    val points = stops.supportFragmentManager.fragments
    rows(points.first { it is BoardingPointFragment }.requireView().findViewById(R.id.rvBoardingDroppingPoints))[boarding]
        .findViewById<View>(R.id.radioBoarding).performClick()
    rows(points.first { it is DroppingPointFragment }.requireView().findViewById(R.id.rvBoardingDroppingPoints))[0]
        .findViewById<View>(R.id.radioBoarding).performClick()
    return next(stops, PassengerDetailsActivity::class.java).also { shadowOf(Looper.getMainLooper()).idle() }
}

fun contact(pax: PassengerDetailsActivity, mobile: String) {
    pax.findViewById<EditText>(R.id.etEmail).setText("asha.patil@example.com")
    pax.findViewById<EditText>(R.id.etMobileNumber).setText(mobile)
}

/** Names the travellers, gives the contact and opens the payment screen once its fare is in. */
fun ServerTest.payment(pax: PassengerDetailsActivity): PaymentDetailsActivity {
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
fun ServerTest.confirm(pay: PaymentDetailsActivity) {
    pay.findViewById<View>(R.id.btnContinue).performClick()
    val sheet = ShadowDialog.getLatestDialog()
    sheet.findViewById<View>(R.id.okayTV).performClick()
    idleUntil { ShadowDialog.getLatestDialog() != sheet || shadowOf(pay).peekNextStartedActivity() != null }
}
