package com.pelvemex.mba.tsoperator.pojo.filter_by

import java.io.Serializable

/**
 * A departure or arrival time slot of the route filter.
 */
class FilterBy : Serializable {
    /**
     * "00:00 - 06:00"
     */
    var time: String? = null

    var icon: Int? = null

    var byText: String? = null

    var byTimeText: String? = null

    var isSelected: Boolean? = false
}
