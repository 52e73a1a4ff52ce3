/*
 * Shows a fare breakdown as a list of rows, each pairing a FareBreakup title with its value in two
 * text views; the rows set no click handler.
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
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup

class FareBreakupAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var fareBreakupList: List<FareBreakup>
) : RecyclerView.Adapter<FareBreakupAdapter.ViewHolder>() {

    private var TAG = FareBreakupAdapter::class.java.simpleName


    /**
     * Nested rather than inner, since it needs nothing from the adapter; both views are looked up
     * once per inflated row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_value = view.findViewById<TextView>(R.id.tv_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.child_fare_breakup, parent, false)
        )

    override fun getItemCount(): Int = fareBreakupList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fareBreakup = fareBreakupList[position]

        // Both texts are reassigned on every bind, so recycled rows always show the current item's
        // pair.
        holder.tv_title.text = fareBreakup.title
        holder.tv_value.text = fareBreakup.value

    }
}
