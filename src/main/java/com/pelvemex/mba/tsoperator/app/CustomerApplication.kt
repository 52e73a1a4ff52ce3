/*
 * On start, sets up ModelPreferencesManager, turns on FCM auto-init and fetches the FCM token
 * without waiting. A non-empty token is stored under "pref fcm token", and a failed fetch is only
 * logged.
 */
package com.pelvemex.mba.tsoperator.app

import android.util.Log

import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.firebase.messaging.FirebaseMessaging

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class CustomerApplication : Hilt_CustomerApplication(){

    override fun onCreate() {
        super.onCreate()

        // Runs first so that the preference store is ready before the token listener writes to it.
        ModelPreferencesManager.with(this)

        // for firebase
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("TAG", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }
            // Get new Instance ID token
            val token = task.result
            if (!token.isNullOrEmpty())
                ModelPreferencesManager.putString("pref fcm token", token)
            Log.d("TAG", "FCM token received")
        }
    }
}
