/*
 * Reads the PNR from the starting intent and the customer's token from the stored login, then
 * waits for Submit. Submit checks that a star is given and the network is up before sending stars,
 * comment, PNR and token in one request, whose reply comes back through the ApiListener callbacks.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

/**
 * Rates a past trip, found by PNR_NUMBER, with stars and a comment sent to the server.
 */
class RateServiceActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG = RateServiceActivity::class.java.simpleName
    private var pnrNumber = ""
    /**
     * Stays empty when no login is stored, and is then sent empty.
     */
    private var authToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_service)
        pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER)) ?: ""
        ModelPreferencesManager.loginResponse?.body?.customer?.authenticationToken?.let {
            authToken = it
        }
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.rateUs)
        // A missing extra leaves pnrNumber empty, so the label shows the PNR heading alone.
        findViewById<TextView>(R.id.tvPnr).text = "${getString(R.string.pnr)} $pnrNumber"
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnSubmit -> {
                val rating = findViewById<RatingBar>(R.id.ratingBar).rating
                // A bar left at zero stars is refused with a toast before any network check.
                if (rating == 0f) {
                    toast(this, getString(R.string.please_rate))
                } else if (isNetworkAvailable(this)) {
                    // The float rating is truncated, not rounded, so half stars are dropped: 3.5
                    // stars is sent as 3. The comment is trimmed and may be empty.
                    rateServiceApi(rating.toInt(), findViewById<EditText>(R.id.etComment).text.toString().trim())
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    private fun rateServiceApi(rating: Int, comment: String) {
        val apiInterface = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
        val call = apiInterface.rateService(authToken, pnrNumber, rating, comment)
        val rateServiceUrl = call.request().toString()
        Log.d(TAG, "rateServiceCall: rateServiceUrl $rateServiceUrl")
        ApiRepo.callRetrofit(call, this, rateServiceUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Code 200 thanks the customer and closes the screen; any other reply shows its message.
     */
    override fun success(url: String, response: Any) {
        val reply = response as JsonObject
        reply.get("message")?.let { if (!it.isJsonNull) toast(this, it.asString) }
        // A missing code gives null, which is not 200, so the screen stays open; a message that is
        // absent or JSON null is skipped.
        if (reply.get("code")?.asInt == 200) finish()
    }

    /**
     * Errors and failures only toast; the rating and comment stay in place so Submit can be
     * pressed again.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }
}
