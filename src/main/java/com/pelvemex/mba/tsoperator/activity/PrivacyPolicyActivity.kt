/*
 * Asks the server for the policy once, when the screen opens, and shows the reply through the
 * ApiListener callbacks. Without a network it only toasts, and nothing is fetched until the screen
 * is opened again. Errors and failures also end in a toast, leaving the policy text empty.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

/**
 * Shows the operator's privacy policy, which the server serves as HTML.
 */
class PrivacyPolicyActivity : AppCompatActivity(), ApiListener {
    private val TAG = PrivacyPolicyActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.privacy_policy)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener { onBackPressed() }

        if (isNetworkAvailable(this)) {
            val apiInterface = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
            val call = apiInterface.privacyPolicy()
            // The URL goes to ApiRepo with the call and comes back in the callbacks; this screen
            // makes just one request, so success does not check it.
            val privacyPolicyUrl = call.request().toString()
            Log.d(TAG, "privacyPolicyCall: privacyPolicyUrl $privacyPolicyUrl")
            ApiRepo.callRetrofit(call, this, privacyPolicyUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        } else {
            noNetworkToast(this)
        }
    }

    override fun success(url: String, response: Any) {
        val policy = (response as JsonObject).get("privacy_policy")
        // A missing key and a JSON null both show the not-available text; any other value is read
        // as a string and rendered as HTML.
        findViewById<TextView>(R.id.tvPolicy).text = if (policy == null || policy.isJsonNull)
            getString(R.string.notAvailable)
        else
            HtmlCompat.fromHtml(policy.asString, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }
}
