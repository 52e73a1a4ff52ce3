/*
 * A bus type option built on the device, with no JSON annotations; isSelected starts as false.
 */
package com.pelvemex.mba.tsoperator.pojo.bus_type

import java.io.Serializable

class BusType : Serializable {
    var busType: String? = null

    var icon: Int? = null

    var isSelected: Boolean? = false
}
