package com.pelvemex.mba.tsoperator.pojo.phone_booking_hint

/**
 * One step of the phone-booking how-to.
 */
class PhoneBookHint {
    var pbhBanner: Int? = null

    var pbhText: String? = null
}
