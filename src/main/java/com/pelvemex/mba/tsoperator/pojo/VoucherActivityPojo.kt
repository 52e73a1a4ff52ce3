/*
 * A plain Serializable holder of journey text, so it can travel in an Intent or Bundle. Every
 * field is a nullable String with no parsing.
 */
package com.pelvemex.mba.tsoperator.pojo

import java.io.Serializable

/**
 * The journey summary shown with the booked ticket.
 */
class VoucherActivityPojo : Serializable {
    var origin: String? = null

    var destination: String? = null

    var dayOfJourney: String? = null

    var departureTime: String? = null

    var arrivalTime: String? = null

    var busType: String? = null

    var busName: String? = null

    var phoneNumber: String? = null

    var imgURL: String? = null
}
