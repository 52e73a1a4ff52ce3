package com.pelvemex.mba.tsoperator.listener

/**
 * Receives the only button of a single-button dialog.
 */
interface DialogButtonListener {
    fun onOkButtonClick()
}
