package com.pelvemex.mba.tsoperator.listener

import android.view.View

/**
 * Receives taps on a list row, with the tapped row's position.
 */
interface OnItemClickListener {
    fun onClick(view: View, position: Int)
}
