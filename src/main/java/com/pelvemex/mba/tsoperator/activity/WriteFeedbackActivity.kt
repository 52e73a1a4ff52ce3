/*
 * Builds the type spinner from the feedback types already held in AppData, then on Send checks the
 * fields in order and sends one request whose reply reaches success by its URL. A code of 200
 * closes the screen, and any message is toasted either way.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_write_feedback.*

/**
 * Sends feedback of one of the feedback types the operator's settings list, with the sender's
 * email or mobile number and, if it is about a trip, its PNR.
 */
class WriteFeedbackActivity : AppCompatActivity(), ApiListener {

    private val TAG = "WriteFeedbackActivity"
    private var feedbackUrl: String = ""
    // Kept in the same order as the spinner's entries, so a spinner position indexes this list
    // directly.
    private var feedbackTypes: List<FeedbackType> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_feedback)
        tv_back.text = getString(R.string.writeFeedback)
        feedbackTypes = AppData.feedbackTypesHash
        spinnerFeedbackType.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, feedbackTypes.map { it.name.toString() }
        )
        btn_back.setOnClickListener { onBackPressed() }
        btnSend.setOnClickListener {
            when {
                // Checked first: with no types the spinner has no selection, so sendFeedbackApi is
                // never reached with an empty list. Only the first failing check toasts, and the
                // PNR is not checked, so it may be sent empty.
                feedbackTypes.isEmpty() -> toast(getString(R.string.server_error))
                etContact.text.isNullOrEmpty() -> toast(getString(R.string.pleaseEnterMobileEmail))
                etComments.text.isNullOrEmpty() -> toast(getString(R.string.pleaseWriteFeedback))
                isNetworkAvailable() -> sendFeedbackApi()
                else -> noNetworkToast()
            }
        }
    }

    private fun sendFeedbackApi() {
        val type = feedbackTypes[spinnerFeedbackType.selectedItemPosition]
        // PNR and contact are trimmed, while the comments are sent as typed.
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).sendFeedback(
                type.id.toString(),
                etPnr.text.toString().trim(),
                etContact.text.toString().trim(),
                etComments.text.toString()
            )
        feedbackUrl = call.request().toString()
        Log.d(TAG, "feedbackCall: feedbackUrl $feedbackUrl")
        ApiRepo.callRetrofit(call, this, feedbackUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (url != feedbackUrl) return
        val jsonObject = response as JsonObject
        if (jsonObject.has("message")) toast(jsonObject.get("message").asString)
        // Without a code, or with any other code, the screen stays open so the feedback can be
        // sent again.
        if (jsonObject.has("code") && jsonObject.get("code").asInt == 200) finish()
    }

    // Errors and failures only toast; the fields keep their text.
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
