package com.pelvemex.mba.tsoperator.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.adapter.BookingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * A simple [Fragment] subclass.
 *
 * This fragment lists the future bookings of My Bookings.
 *
 */
class FutureFragment (private var futureList: MutableList<Transaction> = arrayListOf()) : Fragment(),
    OnItemClickListener {
    companion object {
        var TAG: String = FutureFragment::class.java.simpleName
    }

    init {
        // The list rides in the arguments, which the system hands back to the fragment it re-creates
        arguments = bundleOf("futureList" to futureList)
    }

    private lateinit var layoutManagerBooking: RecyclerView.LayoutManager
    private lateinit var bookingAdapter: BookingAdapter

    /**
     * Inflates the layout and shows either the booking list or the empty message.
     *
     * @param inflater contains the object with the fragment in an inflated state.
     * @param container contains the container object.
     * @param savedInstanceState is object to which extra information about the state of the fragment that might have reverted is added.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        futureList = requireArguments().getSerializable("futureList") as MutableList<Transaction>
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_future, container, false)

        // Requires the fragment to be attached: a null context makes the !! throw before the list
        // is set up.
        context?.applicationContext!!.let {
            updateFirebase(
                "mybookings", "futureBookings",
                it
            )
        }

        // The adapter is built only for a non-empty list, so bookingAdapter and
        // layoutManagerBooking stay uninitialised when the empty message is shown.
        if (futureList.isNotEmpty()) {
            view.findViewById<RecyclerView>(R.id.rvFutureBooking).visible()
            view.findViewById<TextView>(R.id.tvNoBookingFound).gone()

            setBookingAdapter(view)

        } else {
            view.findViewById<RecyclerView>(R.id.rvFutureBooking).gone()
            view.findViewById<TextView>(R.id.tvNoBookingFound).visible()
            view.findViewById<TextView>(R.id.tvNoBookingFound).text =
                getString(R.string.NO_BOOKING_FOUND)
        }
        view.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.colorPrimary
            )
        )
            view.findViewById<LinearLayout>(R.id.main_layout_future)
            .setBackgroundDrawable(resources?.getDrawable(R.drawable.two_side_round_corner))
        return view
    }

    private fun setBookingAdapter(root : View){
        layoutManagerBooking = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        root.findViewById<RecyclerView>(R.id.rvFutureBooking).layoutManager = layoutManagerBooking

        // Uses the application context, and the !! throws if the fragment is detached.
        bookingAdapter =
            context?.applicationContext?.let { BookingAdapter(TAG, it, this,futureList) }!!

        root.findViewById<RecyclerView>(R.id.rvFutureBooking).adapter = bookingAdapter
    }

    /**
     * This method is called on tap of tile for opening Booking Details.
     *
     * @param view receives the view.
     * @param position is the position in which the item appears in the list.
     */
    override fun onClick(view: View, position: Int) {
        // The position must be a valid index into futureList, since every extra below reads from
        // it.
        Log.d(TAG, "pnrNumber===> " + futureList[position].pnrNumber)
        val destination =
            futureList[position].originName.plus(" - ").plus(futureList[position].destinationName)

        // A null travelDate turns into the text "null", because toString is called on the nullable
        // result.
        val journeyDate = futureList[position].travelDate?.getDateEDMY().toString()

        // The pnr number must be present, or the !! throws before the details screen opens.
        val pnrNumber = futureList[position].pnrNumber!!
        context?.applicationContext!!.let {
            updateFirebase(
                "mybookings", "myBookingsDetails",
                it
            )

         }

        val intent = Intent(activity, BookingDetailsActivity::class.java)
        // The class simple name is sent as the booking type for the details screen.
        intent.putExtra(getString(R.string.BOOKING_TYPE), TAG)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), destination)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        // The whole Transaction goes into the intent, so it must be a type putExtra accepts, such
        // as Parcelable or Serializable.
        intent.putExtra(getString(R.string.TRANSACTION), futureList[position])
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        startActivity(intent)
    }

    /**
     * This method opens a dialog asking for a rating.
     *
     */
    private fun ratingDialog() {
        val alertDialog = AlertDialog.Builder(activity).create()
        val inflater = this.layoutInflater
        // Inflated without a parent because setView attaches it to the dialog.
        val convertView: View = inflater.inflate(R.layout.dialog_rate_bar, null)
        alertDialog.setCancelable(true)

        // The chosen rating is only logged, and both buttons just cancel the dialog.
        convertView.findViewById<Button>(R.id.btn_rate).setOnClickListener {
            val rating: Float =
                convertView.findViewById<RatingBar>(R.id.ratingBar).rating
            Log.d(TAG, "rating $rating")
            alertDialog.cancel()
        }

        convertView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            alertDialog.cancel()
        }
        alertDialog.setView(convertView)
        alertDialog.show()
    }

}
