/*
 * Sorts Result objects ascending by depTime; arguments of any other type throw ClassCastException,
 * and times holding AM or PM pass through amPmToTwentyFour before the strings are compared.
 */
package com.pelvemex.mba.tsoperator.activity

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.util.common.amPmToTwentyFour

import java.util.Comparator

class AvailableRoutesDepTimeAscComparator : Comparator<Any> {
    override fun compare(obj1: Any, obj2: Any): Int {
        var araDepTime1 = (obj1 as Result).depTime
        // Case-insensitive match; a null depTime stays null and skips conversion.
        if (araDepTime1 != null && (araDepTime1.contains("AM", true) || araDepTime1.contains("PM", true))) {
            araDepTime1 = amPmToTwentyFour(araDepTime1)
        }
        var araDepTime2 = (obj2 as Result).depTime
        if (araDepTime2 != null && (araDepTime2.contains("AM", true) || araDepTime2.contains("PM", true))) {
            araDepTime2 = amPmToTwentyFour(araDepTime2)
        }
        // Nulls sort first; other strings compare lexicographically.
        return compareValues(araDepTime1, araDepTime2)
    }
}
