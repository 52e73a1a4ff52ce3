package com.pelvemex.mba.tsoperator.listener

/**
 * Lets the boarding and dropping fragments report a picked stop to their host activity.
 */
interface FragmentListener {
    fun sendData(position: Int)
    fun selectedPoint(str: String, tag: String)
}
