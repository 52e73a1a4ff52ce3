package com.pelvemex.mba.tsoperator.activity.ui.booking

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.bookFromWallet
import com.pelvemex.mba.tsoperator.cancelTicket
import com.pelvemex.mba.tsoperator.shown
import com.pelvemex.mba.tsoperator.storeOperatorLook
import com.pelvemex.mba.tsoperator.tap

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The My Trips tab lists the customer's bookings in their tabs and opens a trip's ticket.
 */
@RunWith(RobolectricTestRunner::class)
class MyTripsTest : ServerTest() {

    private fun pnrs(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map {
        shown(list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.pnrTV)).text.toString()
    }

    @Test
    fun upcomingTripsAndCancelledOnesAreListedInTheirTabsAndATripOpensItsTicket() {
        AppData.generalLogin = true
        val upcoming = bookFromWallet(3, "5")
        val cancelled = bookFromWallet(4, "6")
        cancelTicket(cancelled)
        logIn("asha.patil@example.com", "asha@1234")
        storeOperatorLook()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(home.findViewById(R.id.navigation_my_booking))
        idleUntil { home.findViewById<RecyclerView>(R.id.rvPreviousBooking)?.adapter != null }
        val pnr = home.getString(R.string.pnr)
        val future = home.findViewById<RecyclerView>(R.id.rvFutureBooking)
        assertEquals(listOf("$pnr $upcoming"), pnrs(future))
        assertEquals(listOf("$pnr $cancelled"), pnrs(home.findViewById(R.id.rvPreviousBooking)))

        tap(future.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.layout_booking))
        val ticket = next(home, BookingDetailsActivity::class.java)
        idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text.isNotEmpty() }
        assertEquals(upcoming, ticket.shown<TextView>(R.id.pnrTV).text)
        assertEquals(1, ticket.shown<RecyclerView>(R.id.rvPassengers).adapter!!.itemCount)
    }
}
