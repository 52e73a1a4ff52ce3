/*
 * Pays for a held phone booking. The ticket arrives as JSON, and the PNR, journey and amount due
 * are shown from it. Pay sends the PNR and the stored token to payPhoneBooking, and success turns
 * the reply's gateway fields into a self-submitting page with paymentFormHtml. That page goes to
 * PaymentGatewayActivity along with the PNR. The request text kept in payUrl makes sure only this
 * call's reply is handled.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Onward
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_phone_booking.*

/**
 * Pays for a phone (held) booking online: shows the ticket and the amount due, and Pay takes
 * the gateway fields the server gives for the PNR to PaymentGatewayActivity, as an online
 * booking does.
 */
class PhoneBookingActivity : AppCompatActivity(), ApiListener {

    private val TAG = "PhoneBookingActivity"
    private var payUrl: String = ""
    // Without "DATA" this stays an empty Onward, so its fields are null and the labels show
    // "null".
    private var ticket = Onward()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_booking)
        tv_back.text = getString(R.string.payPhoneBooking)
        // "DATA" is the ticket, or one journey of a round trip, as JSON.
        intent.getStringExtra("DATA")?.let { ticket = Gson().fromJson(it, Onward::class.java) }
        tvPnr.text = ticket.ticketNumber
        tvJourney.text = "${ticket.origin} - ${ticket.destination}, ${ticket.travelDate}"
        // netPaybleAmountPhonebooking is preferred. When the fare breakup or that field is null,
        // totalFare is used instead.
        val amount = ticket.fareBreakUpHash?.netPaybleAmountPhonebooking ?: ticket.totalFare
        tvAmount.text = "${AppData.currencyType} $amount"
        btn_back.setOnClickListener { onBackPressed() }
        btnPay.setOnClickListener {
            if (isNetworkAvailable()) payApi() else noNetworkToast()
        }
    }

    private fun payApi() {
        val authToken =
            ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
            .payPhoneBooking(ticket.ticketNumber.toString().substringAfter("_"), authToken)
        payUrl = call.request().toString()
        Log.d(TAG, "payPhoneBookingCall: payUrl $payUrl")
        ApiRepo.callRetrofit(call, this, payUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        // Replies for any other request are ignored.
        if (url != payUrl) return
        val jsonObject = response as JsonObject
        if (jsonObject.has("pay_gay_url")) {
            val htmlResponse = HtmlResponse()
            htmlResponse.htmlBody = paymentFormHtml(jsonObject)
            val intent = Intent(this, PaymentGatewayActivity::class.java)
            // No ADDMONEY extra is set here. PNR_NUMBER carries the full ticket number, prefix
            // included.
            intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
            intent.putExtra(getString(R.string.PNR_NUMBER), ticket.ticketNumber)
            startActivity(intent)
            // This screen is finished, so Back from the gateway does not return to it.
            finish()
        } else if (jsonObject.has("message")) {
            // A reply with a message but no gateway URL shows that message. A reply with neither
            // does nothing.
            toast(jsonObject.get("message").asString)
        }
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
