/*
 * Tops up the wallet. The amount typed in must parse as a positive number; it is sent with the
 * stored login's token to addMoneyToWallet through ApiRepo.callRetrofit, which reports back to
 * success, error or failure here. The request's text is kept in addMoneyUrl so that success
 * handles only its own reply. The reply's gateway fields go through paymentFormHtml, a top-level
 * function that PhoneBookingActivity also uses, and the resulting page is handed to
 * PaymentGatewayActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_add_money.*

/**
 * Tops up the wallet: the server gives the gateway fields for the amount, and
 * PaymentGatewayActivity posts them in its add-money mode. From a booking the amount it lacks is
 * filled in.
 */
class AddMoneyActivity : AppCompatActivity(), ApiListener {

    private val TAG = "AddMoneyActivity"
    // Set by addMoneyApi before the call starts and used as the key that success compares against,
    // so no reply matches it before a request is made.
    private var addMoneyUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_money)
        tv_back.text = getString(R.string.addMoney)
        val amount = intent.getDoubleExtra("amount", 0.0)
        // The amount is prefilled only when the screen is opened from a booking with an amount
        // above zero. Double's toString is used, so 150.0 shows as "150.0".
        if (intent.getBooleanExtra("isFromBooking", false) && amount > 0) {
            etAmount.setText(amount.toString())
        }
        btn_back.setOnClickListener { onBackPressed() }
        btnAddMoney.setOnClickListener {
            val value = etAmount.text.toString().toDoubleOrNull()
            if (value == null || value <= 0) {
                toast(getString(R.string.pleaseEnterAmount))
            } else if (isNetworkAvailable()) {
                // The raw text is sent, not the parsed Double, so an entry like "050" goes to the
                // server exactly as typed.
                addMoneyApi(etAmount.text.toString())
            } else {
                noNetworkToast()
            }
        }
    }

    private fun addMoneyApi(amount: String) {
        // With no stored login the token is empty, and the call is still made with it.
        val authToken =
            ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).addMoneyToWallet(authToken, amount)
        // The text of the request is the identity that success, error and failure callbacks are
        // matched on.
        addMoneyUrl = call.request().toString()
        Log.d(TAG, "addMoneyCall: addMoneyUrl $addMoneyUrl")
        ApiRepo.callRetrofit(call, this, addMoneyUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        // A reply for any other request is dropped.
        if (url != addMoneyUrl) return
        val jsonObject = response as JsonObject
        if (jsonObject.has("pay_gay_url")) {
            val htmlResponse = HtmlResponse()
            htmlResponse.htmlBody = paymentFormHtml(jsonObject)
            val intent = Intent(this, PaymentGatewayActivity::class.java)
            intent.putExtra("ADDMONEY", "ADDMONEY")
            intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
            startActivity(intent)
            // Finishing here means Back from the gateway screen does not return to this form.
            finish()
        } else if (jsonObject.has("message")) {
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

/**
 * A page that posts every field of a gateway reply to its pay_gay_url as soon as it loads, as the
 * booking's payment page does.
 */
fun paymentFormHtml(jsonObject: JsonObject): String {
    var action = ""
    var fields = ""
    for (key in jsonObject.keySet()) {
        // toString gives the element's JSON text, and every double quote is removed. For example,
        // "A1" becomes A1, the number 100 stays 100, and a JSON null becomes the text null.
        val value = jsonObject[key].toString().replace("\"", "")
        // pay_gay_url becomes the form's action and is not sent as a field. Every other key
        // becomes a hidden input, in the reply's key order.
        if (key == "pay_gay_url") {
            action = value
        } else {
            // Names and values are HTML-escaped, so a quote or angle bracket in them cannot end
            // the attribute. For example, {"amount":100,"order_id":"A1"} yields two hidden inputs
            // with the values 100 and A1.
            fields += "<input type='hidden' name='" + TextUtils.htmlEncode(key) +
                    "' value='" + TextUtils.htmlEncode(value) + "'>"
        }
    }
    // The inline script submits the form as soon as the page loads, so the WebView moves straight
    // on to the gateway.
    return "<html><body><form id='payment-form' name='payment-form' method='post' action='" +
            TextUtils.htmlEncode(action) + "'>" + fields + "</form>" +
            "<script type='text/javascript'>document.getElementById('payment-form').submit();</script></body></html>"
}
