/*
 * Shows name and value pairs from a TicketData list as two-column text rows, one row per entry,
 * with binding only and no click handling.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData

/**
 * Label and value rows of a ticket or refund summary, in list order.
 */
class TicketDetailAdapter(
    private val context: Context,
    private var ticketDataList: List<TicketData>
) : RecyclerView.Adapter<TicketDetailAdapter.ViewHolder>() {

    /**
     * Looks up both text views once per inflated row, so each rebind only has to set text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvTicketDataName)
        val tvValue: TextView = view.findViewById(R.id.tvTicketDataValue)
    }

    /**
     * Passes false for attaching because RecyclerView adds the row to parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_ticket_detail, parent, false)
        return ViewHolder(view)
    }

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount() = ticketDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = ticketDataList[position].name
        holder.tvValue.text = ticketDataList[position].value
    }
}
