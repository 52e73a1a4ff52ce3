/*
 * Two flavour name strings, equal in value to AppConstants' MAIN_FLAVOR and CHARTED_FLAVOR.
 */
package com.pelvemex.mba.tsoperator.util.constants

object Flavours {
    const val MAIN_FLAVOUR = "mainFlavor"
    const val CHARTED_BUS_FLAVOUR = "chartBusFlavor"
}
