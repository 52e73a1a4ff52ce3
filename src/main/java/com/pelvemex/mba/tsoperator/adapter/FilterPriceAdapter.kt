/*
 * Renders fare filter tabs and tracks the selected one by index. Every bind reads
 * selectedPosition. A tap changes it, redraws all rows and then reports the new index.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel

/**
 * Horizontal fare tabs, "ALL" first. The first tab starts selected; a tap on another tab selects it
 * and reports its position, a tap on the selected tab is ignored.
 */
class FilterPriceAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var filterPriceList: List<FilterPriceModel>
) : RecyclerView.Adapter<FilterPriceAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first entry is highlighted before any tap.
     */
    private var selectedPosition = 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutFilter: LinearLayout = view.findViewById(R.id.layoutFilter)
        val tvFilterPrice: TextView = view.findViewById(R.id.tvFilterPrice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_fare_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = filterPriceList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val price = filterPriceList[position].price
        // The literal "ALL" is shown bare. Any other price gets AppData.currencyType and a space;
        // for example, "500" becomes "$ 500" when the currency type is "$".
        holder.tvFilterPrice.text = if (price == "ALL") price else AppData.currencyType + " " + price
        // Same look as the screen's own fare tabs: dark for the selected one, outlined otherwise.
        if (position == selectedPosition) {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
            holder.tvFilterPrice.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        } else {
            // Each branch sets both background and text colour, so a reused holder never keeps the
            // other state's look.
            holder.layoutFilter.background =
                ContextCompat.getDrawable(context, R.drawable.layout_rounded_shape_without_corner)
            holder.tvFilterPrice.setTextColor(ContextCompat.getColor(context, R.color.colorBlackShadow))
        }
        holder.layoutFilter.setOnClickListener {
            val clicked = holder.adapterPosition
            // A tap on the current tab is ignored. For example, with 0 selected, a tap on 2 sets
            // selectedPosition to 2, rebinds every row and sends 2 to the listener.
            if (clicked != selectedPosition) {
                selectedPosition = clicked
                // Both the old and the new tab change look, so all rows are redrawn.
                notifyDataSetChanged()
                onItemClickListener.onClick(holder.layoutFilter, clicked)
            }
        }
    }
}
