/*
 * Builds WalletAdapter over seven transactions of differing types and reads each of its four tab
 * pages as the pager would show them, to pin which type lands in which tab. Each page fragment is
 * added to the activity, and its rows are created and bound by hand. That way every row is read
 * whatever the screen size.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The wallet history tabs: which transactions each of them lists.
 */
@RunWith(RobolectricTestRunner::class)
class WalletAdapterTest {

    @Test
    fun transactionsAreSplitIntoTheTabsByTheirType() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val types = listOf("Booking", "Phone Booking", "booking", "Cancellation", "wallet recharge", "Refer and Earn", "Transfer")
        val transactions = ArrayList(types.map { type ->
            TransactionData().apply { paymentTransactionType = type; description = type; transactionDate = "2025-01-10" }
        })
        // 4 is the tab count; positions 0 to 3 are read below.
        val adapter = WalletAdapter(activity, activity.supportFragmentManager, 4, transactions)

        /** The descriptions on the rows of the tab at [position], as the pager shows it. */
        fun tab(position: Int): List<String> {
            val fragment = adapter.getItem(position)
            // commitNow creates the fragment's view at once, which requireView needs.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.rvTransactions)
            // A page whose list has no adapter yields no rows.
            @Suppress("UNCHECKED_CAST")
            val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
            return (0 until rows.itemCount).map { i ->
                val holder = rows.createViewHolder(list, rows.getItemViewType(i))
                rows.bindViewHolder(holder, i)
                holder.itemView.findViewById<TextView>(R.id.tvCharteredTitle).text.toString()
            }
        }

        // The first tab keeps every transaction, in the order given.
        assertEquals(types, tab(0))
        // Bookings match their type exactly; the cashback types match in any case.
        assertEquals(listOf("Booking", "Phone Booking"), tab(1))
        assertEquals(listOf("Cancellation"), tab(2))
        // "Transfer" and the lowercase "booking" show only in the first tab.
        assertEquals(listOf("wallet recharge", "Refer and Earn"), tab(3))
    }
}
