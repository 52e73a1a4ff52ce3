package com.pelvemex.mba.tsoperator.fragments

import androidx.fragment.app.Fragment

/**
 * Cancelled trips are listed in PreviousFragment; this TAG is the booking type that marks a
 * cancelled trip on the details screen.
 */
class CancelledFragment : Fragment() {
    companion object {
        var TAG: String = CancelledFragment::class.java.simpleName
    }
}
