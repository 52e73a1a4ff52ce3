/*
 * Holds one via city's name and departure time as a Serializable value.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import java.io.Serializable

data class ViaCityDetail(
    val city_name: String,
    val dept_time: String
):Serializable
