/*
 * Fetches the points once when the screen opens, sending the stored login's token, and fills the
 * points label from the reply. Offline, it only toasts.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_smart_miles_point.*

/**
 * Shows the logged-in customer's smart-miles points, as the server counts them.
 */
class SmartMilesPointActivity : AppCompatActivity(), ApiListener {

    private val TAG = "SmartMilesPointActivity"
    // The URL of the points request, checked in success so only that reply fills the label.
    private var smartMilesUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_miles_point)
        tv_back.text = getString(R.string.smartMilesPoints)
        btn_back.setOnClickListener { onBackPressed() }
        if (isNetworkAvailable()) {
            // With no stored login, the token is sent as an empty string rather than the request
            // being skipped.
            val authToken =
                ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
            val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
                .create(ApiInterface::class.java).getSmartMilesPoints(authToken)
            smartMilesUrl = call.request().toString()
            Log.d(TAG, "smartMilesCall: smartMilesUrl $smartMilesUrl")
            ApiRepo.callRetrofit(call, this, smartMilesUrl, this, progress_bar, this)
        } else {
            noNetworkToast()
        }
    }

    override fun success(url: String, response: Any) {
        if (url != smartMilesUrl) return
        val jsonObject = response as JsonObject
        // Points are shown as text whether the server sends a number or a string. Without points,
        // any message is toasted, and a reply with neither changes nothing.
        if (jsonObject.has("points")) {
            tvPoints.text = jsonObject.get("points").asString
        } else if (jsonObject.has("message")) {
            toast(jsonObject.get("message").asString)
        }
    }

    // Errors and failures only toast and leave the label as the layout set it.
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
