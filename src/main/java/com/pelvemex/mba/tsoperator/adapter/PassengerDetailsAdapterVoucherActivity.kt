/*
 * Lists passengers on the voucher screen. It inflates passenger_details_layout_voucher_activity
 * for each row and copies each Seats entry's name, age and seat number into it. The list defaults
 * to an empty ArrayList, which gives no rows. The adapter keeps the caller's list itself, so later
 * edits to it show only after the adapter is notified.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

class PassengerDetailsAdapterVoucherActivity(
    private val context: Context,
    private val passengerDetailsArrayList: ArrayList<Seats> = ArrayList()
) : RecyclerView.Adapter<PassengerDetailsAdapterVoucherActivity.ViewHolder>() {

    private var TAG = "PassengerDetailsAdapterVoucherActivity"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.passenger_details_layout_voucher_activity, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return passengerDetailsArrayList.size
    }

    /**
     * Reads the entry at position afresh for each field, and assigns age and seatNumber to the
     * text views directly.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvPassengerName.text = passengerDetailsArrayList[position].name
        holder.tvPassengerAge.text = passengerDetailsArrayList[position].age

        holder.tvPassengerSeat.text = passengerDetailsArrayList[position].seatNumber
    }


    /**
     * The age view's id comes from the charteredbus package's resource class, while the other two
     * ids come from this module's R.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerFullName)
        val tvPassengerAge: TextView = view.findViewById(com.pelvemex.mba.charteredbus.R.id.tvPassengerAge)
        val tvPassengerSeat: TextView = view.findViewById(R.id.tvSeatNumber)
    }

}
