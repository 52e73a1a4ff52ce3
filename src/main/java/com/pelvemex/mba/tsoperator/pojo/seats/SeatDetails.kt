package com.pelvemex.mba.tsoperator.pojo.seats

import java.io.Serializable

/**
 * The passengers and contact entered for a booking, handed to the payment screen.
 */
class SeatDetails : Serializable {
    var seats: ArrayList<Seats>? = null

    var seatsReturn: ArrayList<Seats>? = null

    var contacts: Contacts? = null
}
