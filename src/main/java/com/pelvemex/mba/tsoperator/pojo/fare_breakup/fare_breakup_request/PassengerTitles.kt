package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

/**
 * Sent empty.
 */
class PassengerTitles
