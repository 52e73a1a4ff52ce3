/*
 * Shows Seats entries as passenger rows, inflating child_passengers for each row and filling it
 * from the list item at that position. The first row is labelled as the primary passenger and all
 * later rows as co-passengers. The list is fixed when the adapter is built, and its size sets the
 * row count.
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
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

class PassengerDetailsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var passengerList: List<Seats>,
) : RecyclerView.Adapter<PassengerDetailsAdapter.ViewHolder>() {

    private var TAG = "PassengerDetailsAdapter"

    /**
     * Looks up the row's text views once, when the holder is created, so binding a recycled row
     * does not search the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerName)
        val tvPassengerAge: TextView = view.findViewById(R.id.tvPassengerAge)
        val tvPassengerGender: TextView = view.findViewById(R.id.tvPassengerGender)
        val tvPassengerSeat: TextView = view.findViewById(R.id.tvPassengerSeat)
        val tvPassengerNumber: TextView = view.findViewById(R.id.tvPassengerNumber)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_passengers, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = passengerList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val passenger = passengerList[position]

        // The label depends only on position, so whichever passenger is first in the list gets the
        // primary label.
        if (position == 0) {
            holder.tvPassengerNumber.text = context.resources.getString(R.string.primaryPassenger)
        } else {
            holder.tvPassengerNumber.text = context.resources.getString(R.string.coPassenger)
        }
        if (passenger.sex == "Mr") {
        } else {
        }

        // Only a sex value of exactly "Mr" gives "M", and any other value gives "F". For example,
        // name "A" with sex "Mr" shows "A(M)", and with sex "Mrs" shows "A(F)".
        holder.tvPassengerName.text =
            "" + passenger.name + "(" + (if (passenger.sex == "Mr") "M" else "F") + ")"
        // The seat number is turned into text with toString before it is assigned.
        holder.tvPassengerSeat.text = passenger.seatNumber.toString()


    }
}
