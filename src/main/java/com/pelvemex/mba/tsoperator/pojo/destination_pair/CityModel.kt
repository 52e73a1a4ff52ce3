package com.pelvemex.mba.tsoperator.pojo.destination_pair

/**
 * A city as listed on the city picker.
 */
class CityModel {
    var id: String? = null

    var name: String? = null
}
