/*
 * Lists passengers with name, seat and check state, and forwards every tap to the caller. The
 * adapter never changes isCancelled or the list. For the check box to match the model, the caller
 * must update isCancelled and trigger a redraw.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail

/**
 * Passengers of a ticket that can still be cancelled, each with a check box showing isCancelled.
 * A tap only reports the row; the listener flips the passenger's flag and redraws the list.
 */
class PassengerDataAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var passengerList: List<PassengerDetail>
) : RecyclerView.Adapter<PassengerDataAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cbPassenger: CheckBox = view.findViewById(R.id.cbPassenger)
        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerDataName)
        val tvSeatNumber: TextView = view.findViewById(R.id.tvPassengerDataSeat)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_passenger_data, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = passengerList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val passenger = passengerList[position]
        holder.tvPassengerName.text = passenger.name
        // seatNumber is turned into text. A null seat passes null, which leaves the view empty.
        holder.tvSeatNumber.text = passenger.seatNumber?.toString()
        // A null isCancelled counts as unchecked.
        holder.cbPassenger.isChecked = passenger.isCancelled == true
        // One listener serves both the check box and the whole row. Either tap sends the check box
        // view and the current adapterPosition.
        val click = View.OnClickListener {
            onItemClickListener.onClick(holder.cbPassenger, holder.adapterPosition)
        }
        // A CheckBox toggles itself on tap before this listener runs. Its look can change before
        // the caller updates the model and the next bind resets it.
        holder.cbPassenger.setOnClickListener(click)
        holder.itemView.setOnClickListener(click)
    }
}
