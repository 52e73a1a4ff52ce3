package com.pelvemex.mba.tsoperator.pojo.booking

/**
 * One label and value row of a ticket summary.
 */
class TicketData {
    var name: String? = null

    var value: String? = null
}
