/*
 * Feeds a two-page view pager with booking lists: page 0 shows FutureFragment over the future
 * transactions, and page 1 shows PreviousFragment over the previous and cancelled transactions
 * together, with tab titles taken from string resources.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.FutureFragment
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction

class BookingPagerAdapter(
    var context: Context,
    fm: FragmentManager,
    var futureList: MutableList<Transaction>,
    var previousList : MutableList<Transaction>,
    var cancelledList: MutableList<Transaction>,
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Any position other than 0 builds the history page, and addAll appends the cancelled
        // entries into the same previousList object that this adapter and its caller hold, each
        // time this branch runs.
        return if (position == 0) FutureFragment(futureList) else {
            previousList.addAll(cancelledList)
            PreviousFragment(previousList)
        }
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Titles follow the page order above, and any position beyond 1 falls to the cancelled
        // title.
        return when (position) {
            0 -> context.resources.getString(R.string.upcoming)
            1 -> context.resources.getString(R.string.completed)
            else -> {
                context.resources.getString(R.string.cancelled)
            }
        }
    }
}
