/*
 * Sorts Result objects descending by depTime, applying the same AM/PM handling as the ascending
 * comparator but with its two arguments swapped.
 */
package com.pelvemex.mba.tsoperator.activity

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.util.common.amPmToTwentyFour

import java.util.Comparator

class AvailableRoutesDepTimeDescComparator : Comparator<Any> {
    override fun compare(obj1: Any, obj2: Any): Int {
        // Reading obj2 first is what reverses the order.
        var araDepTime1 = (obj2 as Result).depTime
        if (araDepTime1 != null && (araDepTime1.contains("AM", true) || araDepTime1.contains("PM", true))) {
            araDepTime1 = amPmToTwentyFour(araDepTime1)
        }
        var araDepTime2 = (obj1 as Result).depTime
        if (araDepTime2 != null && (araDepTime2.contains("AM", true) || araDepTime2.contains("PM", true))) {
            araDepTime2 = amPmToTwentyFour(araDepTime2)
        }
        // Because the operands are swapped, null times sort last and later strings come first.
        return compareValues(araDepTime1, araDepTime2)
    }
}
