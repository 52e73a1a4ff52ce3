/*
 * Callback for a tap on a date card, passing the tapped view and its position.
 */
package com.pelvemex.mba.tsoperator.listener

import android.view.View

interface OnDateItemClickListener {
    fun onCardClick(view: View, position: Int)
}
