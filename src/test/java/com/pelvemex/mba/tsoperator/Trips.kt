package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.extensions.CalendarGridView
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/** Taps a view the user can see. */
fun tap(view: View) {
    assertTrue("${view.resources.getResourceEntryName(view.id)} is not shown", view.isShown)
    assertTrue(view.performClick())
}

/** Presses the positive button of the dialog on screen. */
fun confirmDialog() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Stores the operator's colours and date format as the splash does from its configuration. */
fun storeOperatorLook() {
    val meta = APIClient.getClient(APIClient.provideOkHttpClient()).create(ApiInterface::class.java)
        .getAngularMeta("Android", "").execute().body()!!.result!![0]
    ModelPreferencesManager.putAppColorCodes(meta.appColorCodes)
    ModelPreferencesManager.putServerDateFormat(getServerDateFormat(meta.serverDateFormat!!))
}

/** Logs in through the server's login and stores the reply, as MainActivity does. */
fun logIn(email: String, password: String): LoginModel {
    val request = LoginRequest().apply { user = User().apply { this.email = email; this.password = password } }
    val model = APIClient.getClient(APIClient.provideOkHttpClient()).create(ApiInterface::class.java)
        .login("Android", request).execute().body()!!
    ModelPreferencesManager.putLoginResponse(model)
    return model
}

private fun call(request: Request): JsonObject =
    JsonParser.parseString(OkHttpClient().newCall(request).execute().body!!.string()).asJsonObject

/**
 * Books [seat] on the Mumbai - Pune morning bus [daysAhead] days from now for Asha, paid from her
 * wallet; returns the PNR.
 */
fun ServerTest.bookFromWallet(daysAhead: Long, seat: String): String {
    val date = LocalDate.now().plusDays(daysAhead)
    val routes = call(Request.Builder().url("${server.url}available_routes.json?origin_id=1&destination_id=2&travel_date=$date").build())
    val resId = routes.getAsJsonArray("result").map { it.asJsonObject }.first { it.get("number").asString == "CB-11" }.get("reservation_id")
    val body = """{"contact_detail": {"email": "asha.patil@example.com", "mobile_number": "9876543210"},
        "seat_details": [{"seat_number": "$seat", "name": "Asha Patil", "age": "34", "sex": "F"}]}"""
    val reply = call(Request.Builder().url("${server.url}book_ticket.json?res_id=$resId&seat_numbers=$seat&is_wallet_booking=true")
        .header("Authorization", ashasToken()).post(body.toRequestBody("application/json".toMediaType())).build())
    return reply.get("ticket_number").asString
}

private fun ServerTest.ashasToken(): String {
    val login = """{"user": {"email": "asha.patil@example.com", "password": "asha@1234"}}"""
    val reply = call(Request.Builder().url("${server.url}login.json").post(login.toRequestBody("application/json".toMediaType())).build())
    return reply.getAsJsonObject("body").getAsJsonObject("customer").get("authentication_token").asString
}

/** The ticket as the server keeps it. */
fun ServerTest.ticket(pnr: String): JsonObject = call(Request.Builder().url("${server.url}ticket_details.json?pnr_number=$pnr").build())

/** Cancels Asha's whole ticket with a refund to her wallet, as CancelTicketDetailsActivity asks. */
fun ServerTest.cancelTicket(pnr: String) {
    val reply = call(Request.Builder().url("${server.url}cancel_ticket.json?pnr_number=$pnr&email=asha.patil@example.com&refund_mode=3")
        .header("Authorization", ashasToken()).post(ByteArray(0).toRequestBody()).build())
    check(reply.get("code").asString == "200") { reply.toString() }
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
