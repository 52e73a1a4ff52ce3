/*
 * Ends a request's loading state and passes its outcome to an ApiListener under the request url. A
 * successful body goes to success, an HTTP error is logged and reported as the generic
 * server_error text, and a transport failure goes to failure with its message. In onResponse the
 * progress bar and input are reset before the listener is called, and in onFailure after it.
 */
package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.util.Log
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.unBlockInput

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiRepoCallRetrofitCallback(
    private val progressBar: ProgressBar,
    private val appCompatActivity: AppCompatActivity,
    private val apiListener: ApiListener,
    private val context: Context,
    private val url: String
) : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        progressBar.gone()
        appCompatActivity.unBlockInput()
        if (response.isSuccessful) {
            // A successful response with no body, such as a 204, resets the UI but calls no
            // listener method.
            val modelData = response.body() ?: return
            apiListener.success(url, modelData)
        } else {
            val modelData = response.errorBody()!!.charStream().readText()
            Log.d("ApiRepo", modelData)
            apiListener.error(context.getString(R.string.server_error))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable?) {
        // A throwable with no message reaches no listener method, though the UI is still reset.
        t?.message?.let { apiListener.failure(it, url) }
        progressBar.gone()
        appCompatActivity.unBlockInput()
        Log.d("Failure", t?.message.toString())

    }

}
