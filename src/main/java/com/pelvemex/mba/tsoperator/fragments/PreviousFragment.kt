/*
 * Shows the bookings handed to the constructor and turns taps into screen changes: the rate button
 * opens the rating screen, and any other tap opens the booking details. init stores the list in
 * the arguments and onCreateView reads it back. This means previousList is set from the arguments
 * before any row can be tapped, and onClick indexes into that same list.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.RateServiceActivity
import com.pelvemex.mba.tsoperator.adapter.BookingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Lists the past bookings of My Bookings, followed by the cancelled ones.
 */
class PreviousFragment(private var previousList: MutableList<Transaction> = arrayListOf()) : Fragment(), OnItemClickListener {
    /**
     * TAG goes to BookingAdapter, and it is also the booking type sent to the details screen for a
     * trip that is not cancelled.
     */
    companion object {
        var TAG: String = PreviousFragment::class.java.simpleName
    }

    init {
        // The list rides in the arguments, which the system hands back to the fragment it re-creates
        arguments = bundleOf("previousList" to previousList)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This replaces the constructor value with the list held in the arguments. The cast is
        // unchecked, so the stored value must be a MutableList of Transaction.
        previousList = requireArguments().getSerializable("previousList") as MutableList<Transaction>
        val view = inflater.inflate(R.layout.fragment_previous, container, false)
        // This runs on every view creation, including each return to this tab after its view was
        // destroyed.
        updateFirebase("mybookings", "previousBookings", requireContext().applicationContext)

        val rvPreviousBooking = view.findViewById<RecyclerView>(R.id.rvPreviousBooking)
        val tvNoBookingFound = view.findViewById<TextView>(R.id.tvNoBookingFound)
        if (previousList.isNotEmpty()) {
            rvPreviousBooking.visible()
            tvNoBookingFound.gone()
            rvPreviousBooking.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rvPreviousBooking.adapter =
                BookingAdapter(TAG, requireContext().applicationContext, this, previousList)
        } else {
            rvPreviousBooking.gone()
            tvNoBookingFound.visible()
            tvNoBookingFound.text = getString(R.string.NO_BOOKING_FOUND)
        }
        return view
    }

    /**
     * The rate button opens the rating screen; a tap on the tile opens the booking details, as a
     * cancelled booking when the trip was cancelled.
     */
    override fun onClick(view: View, position: Int) {
        val transaction = previousList[position]
        // pnrNumber must be set, because a null number throws here before either screen opens.
        val pnrNumber = transaction.pnrNumber!!
        // The rate button is told apart by its tag matching the rateUs string, and any other view
        // counts as a tap on the tile.
        if (view.tag == getString(R.string.rateUs)) {
            val intent = Intent(activity, RateServiceActivity::class.java)
            intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
            startActivity(intent)
            return
        }
        updateFirebase("mybookings", "myBookingsDetails", requireContext().applicationContext)
        // Both "Cancelled" and "Partially Cancelled" go to the details screen as
        // CancelledFragment.TAG. Any other status, null included, sends this fragment's TAG.
        val isCancelled = transaction.transactionStatus == "Cancelled" ||
                transaction.transactionStatus == "Partially Cancelled"

        val intent = Intent(activity, BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.BOOKING_TYPE), if (isCancelled) CancelledFragment.TAG else TAG)
        intent.putExtra(
            getString(R.string.BOARDING_DESTINATION),
            transaction.originName.plus(" - ").plus(transaction.destinationName)
        )
        // A null travel date gives the text "null", since toString runs on the null result of let.
        intent.putExtra(getString(R.string.JOURNEY_DATE), transaction.travelDate?.let { getDateEDMY(it) }.toString())
        intent.putExtra(getString(R.string.TRANSACTION), transaction)
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        startActivity(intent)
    }
}
