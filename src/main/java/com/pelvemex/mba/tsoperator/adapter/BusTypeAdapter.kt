package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType

/**
 * Toggleable bus type chips, one per BusType. A tap flips the item's own isSelected, redraws the
 * row and reports its label tagged with the BUS_TYPE string.
 */
class BusTypeAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var busTypeList: List<BusType>
) : RecyclerView.Adapter<BusTypeAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutBusType: LinearLayout = view.findViewById(R.id.layoutBusType)
        val imgBusType: ImageView = view.findViewById(R.id.imgBusType)
        val tvBusType: TextView = view.findViewById(R.id.tvBusType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_bus_type, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = busTypeList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val busType = busTypeList[position]
        holder.tvBusType.text = busType.busType
        busType.icon?.let { holder.imgBusType.setImageResource(it) }
        // Selected chips use the primary colour, the rest the grey shade, on every bind because
        // holders are recycled.
        val color = ContextCompat.getColor(
            context,
            if (busType.isSelected == true) R.color.colorPrimary else R.color.blackColorShades
        )
        holder.tvBusType.setTextColor(color)
        holder.imgBusType.setColorFilter(color)

        holder.layoutBusType.setOnClickListener {
            busType.isSelected = busType.isSelected != true
            notifyItemChanged(holder.adapterPosition)
            holder.tvBusType.tag = context.getString(R.string.BUS_TYPE)
            onItemClickListener.onClick(holder.tvBusType, holder.adapterPosition)
        }
    }
}
