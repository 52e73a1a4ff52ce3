/*
 * Renders a vertical list of stops, each with a time, name, address, connector line and optional
 * map link. Rows are bound directly from the StageDetail list given at construction, and missing
 * text falls back to the empty string resource. The map link passes the stop's coordinates and
 * name to openGoogleMaps.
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
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.util.common.openGoogleMaps
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class BoardingAndDroppingAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var boardingDroppingList: List<StageDetail>
) : RecyclerView.Adapter<BoardingAndDroppingAdapter.ViewHolder>() {
    private var TAG = "BoardingAndDroppingAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.child_boarding, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return boardingDroppingList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val boardingDropping: StageDetail = boardingDroppingList[position]
        // Only the last row hides the connector line. With three stops, position 2 hides it and
        // positions 0 and 1 show it. Both branches are needed because holders are recycled.
        if (boardingDroppingList.size - 1 == position)
            holder.viewLine.gone()
        else
            holder.viewLine.visible()

        holder.tvTime.text = boardingDropping.time ?: context.getString(R.string.empty)
        holder.tvName.text = boardingDropping.name ?: context.getString(R.string.empty)
        holder.tvAddress.text = boardingDropping.address ?: context.getString(R.string.empty)
        // The link is shown only when both coordinate strings are non-empty, and the non-null
        // assertions in the click handler rely on this.
        if (!boardingDropping.latitude.isNullOrEmpty() && !boardingDropping.longitude.isNullOrEmpty()) {
            holder.viewOnMapTV.visible()
        } else {
            holder.viewOnMapTV.gone()
        }
        // The listener is set again on every bind, so a recycled holder opens the current stop
        // rather than the coordinates of an earlier one.
        holder.viewOnMapTV.setOnClickListener { view ->
            openGoogleMaps(
                context,
                boardingDropping.latitude!!.toDouble(),
                boardingDropping.longitude!!.toDouble(),
                boardingDropping.name ?: ""
            )
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val viewLine: View = view.findViewById(R.id.viewLine)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvAddress: TextView = view.findViewById(R.id.tvAddress)
        val viewOnMapTV: TextView = view.findViewById(R.id.viewOnMapTV)
    }
}
