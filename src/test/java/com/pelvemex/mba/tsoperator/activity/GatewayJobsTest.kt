package com.pelvemex.mba.tsoperator.activity

import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.coach
import com.pelvemex.mba.tsoperator.confirm
import com.pelvemex.mba.tsoperator.passengers
import com.pelvemex.mba.tsoperator.payment
import com.pelvemex.mba.tsoperator.routes
import com.pelvemex.mba.tsoperator.seat
import com.pelvemex.mba.tsoperator.shown
import com.pelvemex.mba.tsoperator.tap
import com.razorpay.Checkout
import com.weipl.checkout.WLCheckoutActivity

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

import java.util.Base64

/**
 * Paying online through the card gateway the operator's settings name, from the payment screen:
 * a guest's seats 25 and 26 on tomorrow's Mumbai - Nashik coach, through the gateways' stand-ins
 * and the booking server replacement.
 */
@RunWith(RobolectricTestRunner::class)
class GatewayJobsTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var coach: CoachActivity

    @After
    fun unpaidAgain() {
        Checkout.answer = { false }
        WLCheckoutActivity.answer = { false }
    }

    /** Books the two seats as a guest paying online, with the gateway the test set, and gives the payment screen. */
    private fun payOnline(): PaymentDetailsActivity {
        coach = coach(routes("Mumbai", "Nashik"), "CB-31")
        seat(coach, 25)
        seat(coach, 26)
        val pay = payment(passengers(coach, 0))
        confirm(pay)
        shadowOf(Looper.getMainLooper()).idle()
        return pay
    }

    /** Whether seats 25 and 26 are free for others to book. */
    private fun seatsFree(): Boolean {
        val resId = coach.intent.getStringExtra(app.getString(R.string.RESERVATION_ID))
        return api.serviceDetails(resId, "1", "3", "false", "", "").execute().body()!!.coachDetails!!.seatDetails!!
            .filter { it.number == "25" || it.number == "26" }.all { it.available == true }
    }

    private fun paymentFailedShown() =
        assertEquals(app.getString(R.string.paymentFailed), shown(ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.tvContent)).text)

    @Test
    fun razorpayNotPaidSaysSoAndFreesTheSeats() {
        server.operator.addProperty("is_razor_pay_pgused", true)
        payOnline()
        paymentFailedShown()
        idleUntil { seatsFree() }
    }

    @Test
    fun razorpayPaidShowsTheBookedSheetAndBooksTheTicket() {
        var options = JSONObject()
        Checkout.answer = { options = it; true }
        server.operator.addProperty("is_razor_pay_pgused", true)
        val pay = payOnline()
        assertTrue(options.getString("order_id").startsWith("order_"))
        // the booked sheet shows at once; the ticket is opened once the server has the payment
        idleUntil { !pay.findViewById<View>(R.id.progress_bar).isShown }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewTicketTV))
        val ticket = next(pay, BookingDetailsActivity::class.java)
        idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text.startsWith("PNR") }
        ticket.shown<TextView>(R.id.pnrTV)
        assertEquals(2, ticket.shown<RecyclerView>(R.id.rvPassengers).adapter!!.itemCount)
        assertFalse(ticket.findViewById<TextView>(R.id.layout_bookingDetailsError).isShown)
    }

    @Test
    fun worldlineDeclinedSaysSoAndFreesTheSeats() {
        var request = JSONObject()
        WLCheckoutActivity.answer = { request = it; false }
        server.operator.addProperty("payment_gateway", "worldline")
        payOnline()
        // the merchant id the server encoded is read back as the seed gives it
        assertEquals("T842316", request.getJSONObject("consumerData").getString("merchantId"))
        paymentFailedShown()
        idleUntil { seatsFree() }
    }

    @Test
    fun phonePeIsHandedTheBookingsPnrAndTheSeatsStayHeld() {
        server.operator.addProperty("payment_gateway", "phonepe")
        val pay = payOnline()
        val started = shadowOf(pay).nextStartedActivityForResult
        assertEquals(777, started.requestCode)
        assertEquals("com.phonepe.simulator", started.intent.`package`)
        val payload = JSONObject(String(Base64.getMimeDecoder().decode(started.intent.getStringExtra("data"))))
        assertEquals("CHARTEREDUAT", payload.getString("merchantId"))
        // nothing answers for the PhonePe app, so the booking waits unpaid with its seats held
        val pnr = payload.getString("merchantTransactionId")
        assertEquals("402", api.ticketDetails(pnr, "", "").execute().body()!!.code)
        assertFalse(seatsFree())
    }
}
