/*
 * Immutable holder for a single dates string with a default value.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

data class StageData(
    val dates: String = ""
)
