// Stand-in for the PhonePe intent SDK's PhonePe (com.phonepe.intent.sdk.api), a billing service that
// can't be had here: only the members the app calls. It takes no payment: the Intent it hands out is
// meant for the PhonePe app, which is not installed here, so nothing answers it and the booking stays
// unpaid. Whether a payment went through is asked of PhonePe's status host afterwards, not of this SDK.
package com.phonepe.intent.sdk.api

import android.content.Context
import android.content.Intent

object PhonePe {

    private var initialised = false

    @JvmStatic
    fun init(context: Context) {
        initialised = true
    }

    @JvmStatic
    fun getImplicitIntent(context: Context, request: B2BPGRequest, targetPackage: String): Intent {
        if (!initialised) throw PhonePeInitException("PhonePe is not initialised")
        return Intent().setPackage(targetPackage)
            .putExtra("data", request.data)
            .putExtra("checksum", request.checksum)
            .putExtra("url", request.url)
    }
}
