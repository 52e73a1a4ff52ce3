package com.pelvemex.mba.tsoperator.listener

/**
 * Receives the buttons of the offer list dialog: sign up (shown to guests), okay (shown to
 * customers who are logged in) and cancel.
 */
interface DialogListListener {
    fun onSignupButtonClick()
    fun onCancelButtonClick()
    fun onOkayButtonClick()
}
