/*
 * Shows a horizontal row of dates, one StageData per item, and keeps at most one of them
 * highlighted. A tap moves the highlight by rebinding the old and new rows, then reports the card
 * view and the new position to the OnDateItemClickListener given by the caller.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnDateItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.StageData

class DatesListAdapter(
    private val context: Context,
    private val onDateItemClickListener: OnDateItemClickListener,
    private var sevenDatesList: List<StageData>
) : RecyclerView.Adapter<DatesListAdapter.ViewHolder>() {

    companion object {
        var TAG: String = DatesListAdapter::class.java.simpleName
    }

    /**
     * Index of the highlighted row; starting at 0 means the first date is highlighted before any
     * tap.
     */
    private var selectedItemPosition: Int = 0
    private var TAG = DatesListAdapter::class.java.simpleName
    var fareList: List<Float> = ArrayList()


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDatesTxt = view.findViewById<TextView>(R.id.datesListTextVW)
        val dateListAvailbleCardView = view.findViewById<LinearLayout>(R.id.availableRouteCardView)
        val dateListRelLayout = view.findViewById<RelativeLayout>(R.id.RelLayAvailableDates)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.child_date_horizontal_item, parent, false)
        )

    override fun getItemCount(): Int = sevenDatesList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stageData = sevenDatesList[position]
        // A null date falls back to the R.string.empty resource, so a recycled row never keeps the
        // text of the date it showed before.
        holder.tvDatesTxt.text = stageData.dates ?: context.getString(R.string.empty)

        Log.d("Selected date", stageData.dates.toString())
        holder.itemView.setOnClickListener {
            // The old index is saved before it is overwritten so both rows can be rebound: moving
            // from 0 to 3 rebinds row 0 as unselected and row 3 as selected.
            val previousPos = selectedItemPosition
            // adapterPosition is read at tap time, not the position captured when this row was
            // bound.
            selectedItemPosition = holder.adapterPosition
            notifyItemChanged(previousPos)
            notifyItemChanged(selectedItemPosition)
            onDateItemClickListener.onCardClick(holder.dateListAvailbleCardView, selectedItemPosition)
        }

        // Both branches set the background and text color on every bind, because recycled holders
        // keep the look of whatever row they showed before.
        if (selectedItemPosition == position) {
            ContextCompat.getColor(context, R.color.colorPrimary)
            holder.dateListAvailbleCardView.setBackgroundResource(R.drawable.rounded_shape_selected)
            holder.tvDatesTxt.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else if (selectedItemPosition != position) {
            ContextCompat.getColor(context, R.color.white)
            holder.dateListAvailbleCardView.setBackgroundResource(R.drawable.rounded_shape)
            holder.tvDatesTxt.setTextColor(ContextCompat.getColor(context, R.color.grayColor))

        }
    }

}
