package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

/**
 * Receives the buttons of the OTP dialog: login with the typed OTP, resend, and close. The dialog
 * is handed over so the caller decides when it closes.
 */
interface AlertOTPDialogListener {
    fun onLoginClick(str: String, builder: AlertDialog)
    fun onResendClick()
    fun onCloseClick(builder: AlertDialog)
}
