/*
 * Shows a fare breakdown as a list of title/value rows, one FareBreakup per row, inflating
 * child_fare_breakup_ticket for each holder. The list is set at construction, and RecyclerView
 * reads it by position through getItemCount and onBindViewHolder; the final entry is styled apart
 * from the rest.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup

class FareBreakupAdapterTicket(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var fareBreakupList: List<FareBreakup>
) : RecyclerView.Adapter<FareBreakupAdapterTicket.ViewHolder>() {
    private var TAG = "FareBreakupAdapterTicket"

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_value: TextView = view.findViewById(R.id.tv_value)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.child_fare_breakup_ticket, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fareBreakupList.size
    }

    /**
     * Rows are bound by position, so with four entries positions 0 to 2 get normal text and
     * position 3 gets bold; an empty list means this is never called.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fareBreakup = fareBreakupList[position]
        holder.tv_title.text = fareBreakup.title
        holder.tv_value.text = fareBreakup.value

        // The last row holds the total and is shown in bold
        if (position == fareBreakupList.size - 1) {
            holder.tv_title.setTypeface(null, Typeface.BOLD)
            holder.tv_value.setTypeface(null, Typeface.BOLD)
        } else {
            // The normal style is set explicitly because a holder that last showed the bold final
            // row can be recycled for an earlier position.
            holder.tv_title.setTypeface(null, Typeface.NORMAL)
            holder.tv_value.setTypeface(null, Typeface.NORMAL)
        }

    }
}
