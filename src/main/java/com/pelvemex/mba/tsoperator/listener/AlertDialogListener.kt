package com.pelvemex.mba.tsoperator.listener

/**
 * Receives the two buttons of a yes/no alert: the positive one as okClick, the negative one as
 * cancelClick.
 */
interface AlertDialogListener {
    fun okClick()
    fun cancelClick()
}
