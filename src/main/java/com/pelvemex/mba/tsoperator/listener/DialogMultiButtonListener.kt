package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

/**
 * Receives the three buttons of a multi-button dialog, with what the customer typed in it. The
 * right button also gets the dialog, so the caller can close it once its request succeeds.
 */
interface DialogMultiButtonListener {
    fun onLeftButtonClick()
    fun onCenterButtonClick(name: String, email: String, mobile: String)
    fun onRightButtonClick(str: String, builder: AlertDialog, name: String, email: String, phone: String)
}
