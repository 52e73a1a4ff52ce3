/*
 * Each test books an upcoming and a cancelled trip for Asha, logs her in, opens HomeActivity's My
 * Trips destination and waits for its lists. It then reads the PNR rows, or the pages rebuilt
 * after a re-create. The PNRs the bookings return are kept in two fields, so the assertions can
 * match rows to the trips booked.
 */
package com.pelvemex.mba.tsoperator.activity.ui.booking

import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The My Trips tab lists the customer's bookings in their tabs and opens a trip's ticket.
 */
@RunWith(RobolectricTestRunner::class)
class MyTripsTest : ServerTest() {

    /**
     * Reads only laid-out rows: findViewHolderForAdapterPosition gives null for a row not laid
     * out, and the !! then fails the test.
     */
    private fun pnrs(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map {
        shown(list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.pnrTV)).text.toString()
    }

    /**
     * Set by myTrips(), so any test that reads them must call it first.
     */
    private lateinit var upcoming: String
    private lateinit var cancelled: String

    /** Books an upcoming trip and a cancelled one for Asha, logs her in and opens My Trips; gives its screen. */
    private fun myTrips(): ActivityController<HomeActivity> {
        // Set before the screen is built, as the splash would set it from the operator config.
        AppData.generalLogin = true
        upcoming = bookFromWallet(3, "5")
        cancelled = bookFromWallet(4, "6")
        // Cancelling the second booking moves it from the upcoming tab to the previous one.
        cancelTicket(cancelled)
        // The bookings are made first and the login after, so the screen loads a list that already
        // holds both.
        logIn("asha.patil@example.com", "asha@1234")
        storeOperatorLook()
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        tap(screen.get().findViewById(R.id.navigation_my_booking))
        // The list view exists only once the My Trips fragment is inflated, hence the ?.; its
        // adapter is set once the server answers.
        idleUntil { screen.get().findViewById<RecyclerView>(R.id.rvPreviousBooking)?.adapter != null }
        return screen
    }

    @Test
    fun upcomingTripsAndCancelledOnesAreListedInTheirTabsAndATripOpensItsTicket() {
        val home = myTrips().get()
        val pnr = home.getString(R.string.pnr)
        val future = home.findViewById<RecyclerView>(R.id.rvFutureBooking)
        // A row's text is the pnr label, a space and the PNR that booking returned.
        assertEquals(listOf("$pnr $upcoming"), pnrs(future))
        assertEquals(listOf("$pnr $cancelled"), pnrs(home.findViewById(R.id.rvPreviousBooking)))

        tap(future.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.layout_booking))
        val ticket = next(home, BookingDetailsActivity::class.java)
        // The ticket loads its details from the server, so the PNR text is empty until then.
        idleUntil { ticket.findViewById<TextView>(R.id.pnrTV).text.isNotEmpty() }
        assertEquals(upcoming, ticket.shown<TextView>(R.id.pnrTV).text)
        assertEquals(1, ticket.shown<RecyclerView>(R.id.rvPassengers).adapter!!.itemCount)
    }

    @Test
    fun theTripsPagesAreRecreatedWithTheirTrips() {
        val screen = myTrips()
        // the device is turned, so Android re-creates the screen and the tabs' pages
        screen.recreate()
        // Lets the re-created fragments attach and build their views before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The nav host's only child is the My Trips destination, whose own children are the tab
        // pages; single() fails if more than one destination is attached.
        val pages = (screen.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.single().childFragmentManager.fragments
        // each page is built with its trip, not with the no-trips message
        assertEquals(listOf(1, 1), listOf(R.id.rvFutureBooking, R.id.rvPreviousBooking).map { id ->
            pages.single { it.view?.findViewById<View>(id) != null }.requireView().findViewById<RecyclerView>(id).adapter!!.itemCount
        })
    }
}
