package com.pelvemex.mba.tsoperator.activity.ui.booking

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.bookFromWallet
import com.pelvemex.mba.tsoperator.cancelTicket
import com.pelvemex.mba.tsoperator.tap

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The My Trips tab lists the customer's bookings in their tabs.
 */
@RunWith(RobolectricTestRunner::class)
class MyTripsTest : ServerTest() {

    private fun pnrs(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.pnrTV).text.toString()
    }

    @Test
    fun upcomingTripsAndCancelledOnesAreListedInTheirTabs() {
        AppData.generalLogin = true
        val upcoming = bookFromWallet(3, "5")
        val cancelled = bookFromWallet(4, "6")
        cancelTicket(cancelled)
        logIn("asha.patil@example.com", "asha@1234")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(home.findViewById(R.id.navigation_my_booking))
        idleUntil { home.findViewById<RecyclerView>(R.id.rvPreviousBooking)?.adapter != null }
        val pnr = home.getString(R.string.pnr)
        assertEquals(listOf("$pnr $upcoming"), pnrs(home.findViewById(R.id.rvFutureBooking)))
        assertEquals(listOf("$pnr $cancelled"), pnrs(home.findViewById(R.id.rvPreviousBooking)))
    }
}
