package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.destination_pair.CityModel

/**
 * One row per city name. The list shown is replaced by filterList as the search text changes, and
 * a tap reports the row's position in the list shown at that moment.
 */
class CityAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var cityList: MutableList<CityModel>
) : RecyclerView.Adapter<CityAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCityName: TextView = view.findViewById(R.id.tvCityName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_city, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = cityList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvCityName.text = cityList[position].name
        holder.itemView.setOnClickListener {
            onItemClickListener.onClick(holder.tvCityName, holder.adapterPosition)
        }
    }

    fun filterList(filteredList: MutableList<CityModel>) {
        cityList = filteredList
        notifyDataSetChanged()
    }
}
