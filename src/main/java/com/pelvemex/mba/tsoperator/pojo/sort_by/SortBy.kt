/*
 * A sort option's label and tick state, held only on the device.
 */
package com.pelvemex.mba.tsoperator.pojo.sort_by

class SortBy {
    var sortByTitle: String? = null

    var checked: Boolean? = false
}
