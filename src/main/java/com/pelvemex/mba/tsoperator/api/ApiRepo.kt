package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.blockInput
import com.pelvemex.mba.tsoperator.util.extentions.visible

import retrofit2.Call

/**
 * Runs one call for a screen: shows its progress bar, blocks input, and hands the outcome for
 * url to the listener through ApiRepoCallRetrofitCallback.
 */
object ApiRepo {
    fun <T> callRetrofit(
        call: Call<T>,
        listener: ApiListener,
        url: String,
        context: Context,
        progressBar: ProgressBar,
        activity: AppCompatActivity
    ) {
        progressBar.visible()
        activity.blockInput()
        @Suppress("UNCHECKED_CAST")
        (call as Call<Any>).enqueue(ApiRepoCallRetrofitCallback(progressBar, activity, listener, context, url))
    }
}
