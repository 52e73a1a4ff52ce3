package com.pelvemex.mba.tsoperator.pojo.color_legends

/**
 * One entry of the seat colour legend: a label and its colour.
 */
class ColorLegends {
    var key: String? = null

    var value: String? = null
}
