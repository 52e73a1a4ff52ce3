/*
 * Two ticket status strings, capitalised as shown; matching on them is case-sensitive.
 */
package com.pelvemex.mba.tsoperator.util.constants

object TicketStatus {
    const val CANCELLED = "Cancelled"
    const val BOOKED = "Booked"
}
