package com.pelvemex.mba.tsoperator.pojo.booking

/**
 * The tag of a seat view: its status and fare.
 */
class SeatStatusData {
    var status: Int? = null

    var value: String? = null
}
