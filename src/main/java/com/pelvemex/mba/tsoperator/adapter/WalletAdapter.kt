/*
 * Splits one list of wallet transactions across a tabbed pager of four transaction views. Tab 0
 * gets the whole list, and tabs 1 to 3 get new subsets picked by paymentTransactionType each time
 * a page is built. filterList replaces the list and calls notifyDataSetChanged. Because
 * getItemPosition answers POSITION_NONE, every page is then rebuilt through getItem, so each tab
 * filters the new list again. getCount returns totalTabs, so any position from 4 upward takes the
 * else branch and also shows the full list.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pelvemex.mba.tsoperator.fragments.WalletAllTransactions
import com.pelvemex.mba.tsoperator.fragments.WalletBooking
import com.pelvemex.mba.tsoperator.fragments.WalletCancellation
import com.pelvemex.mba.tsoperator.fragments.WalletCaskBack
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * totalTabs alone sets the page count and is never checked against the four handled positions.
 */
class WalletAdapter(private val myContext: Context, fm: FragmentManager,
                    internal var totalTabs: Int, var transactionData: ArrayList<TransactionData>) : FragmentStatePagerAdapter(fm) {

    private var TAG = "WalletAdapter"


    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                return WalletAllTransactions(transactionData)
            }
            1 -> {
                // The booking match is exact and case-sensitive, so a type of "booking" lands in
                // no subset and appears only under tab 0.
                var bookingList = ArrayList<TransactionData>()
                transactionData.forEach {
                    if (it.paymentTransactionType.equals("Booking")
                            || it.paymentTransactionType.equals("Phone Booking")
                    ) {
                        bookingList.add(it)
                    }
                }
                return WalletBooking(bookingList)
            }
            2 -> {
                // Only the exact, case-sensitive type "Cancellation" is kept.
                var cancellationList = ArrayList<TransactionData>()
                transactionData.forEach {
                    if (it.paymentTransactionType.equals("Cancellation")) {
                        cancellationList.add(it)
                    }
                }
                return WalletCancellation(cancellationList)
            }
            3 -> {
                // Unlike tabs 1 and 2, these seven names match with case ignored, so "WALLET
                // RECHARGE" counts here.
                var cashbackList = ArrayList<TransactionData>()
                transactionData.forEach {
                    if (it.paymentTransactionType.equals("Recharge", ignoreCase = true)
                            || it.paymentTransactionType.equals("Booking Cash Back", ignoreCase = true)
                            || it.paymentTransactionType.equals("Refer and Earn", ignoreCase = true)
                            || it.paymentTransactionType.equals("Birthday Cashback", ignoreCase = true)
                            || it.paymentTransactionType.equals("Wallet Recharge", ignoreCase = true)
                            || it.paymentTransactionType.equals("Validity Configurations", ignoreCase = true)
                            || it.paymentTransactionType.equals("New Customer Registration", ignoreCase = true)
                    ){
                        cashbackList.add(it)
                    }
                }
                return WalletCaskBack(cashbackList)
            }
            else -> {
                return WalletAllTransactions(transactionData)
            }
        }

    }

    fun filterList(filteredList: ArrayList<TransactionData>) {
        Log.d(TAG, "filteredList=> ${filteredList.size}")
        // The caller's list object is stored as it is, and the next rebuild reads whatever it then
        // holds.
        transactionData = filteredList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {

        return totalTabs

    }
    override fun getItemPosition(`object`: Any): Int {
        // Causes adapter to reload all Fragments when
        // notifyDataSetChanged is called
        return POSITION_NONE
    }

}
