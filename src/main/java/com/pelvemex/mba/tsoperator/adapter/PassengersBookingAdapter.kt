/*
 * Shows the passengers of one booking, inflating child_passengers_booking for each
 * PassengerDetail. Each row gets its name, its seat number and the adapter-wide ticketNumber.
 * Because ticketNumber is a public var read during binding, all rows bound after a change show the
 * new value.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail

class PassengersBookingAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var passengerList: List<PassengerDetail>,
    var ticketNumber: String,
) : RecyclerView.Adapter<PassengersBookingAdapter.ViewHolder>() {

    private var TAG = "PassengersBookingAdapter"

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerName)
        val tvSeatNo: TextView = view.findViewById(R.id.tvSeatNo)
        val tvPnr: TextView = view.findViewById(R.id.tvPnr)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_passengers_booking, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = passengerList.size

    /**
     * The PNR view takes the shared ticketNumber rather than a field of the passenger, so every
     * row shows the same value.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        val passenger = passengerList[position]

        holder.tvPassengerName.text = passenger.name.toString()
        holder.tvSeatNo.text = passenger.seatNumber
        holder.tvPnr.text = ticketNumber.toString()

    }
}
