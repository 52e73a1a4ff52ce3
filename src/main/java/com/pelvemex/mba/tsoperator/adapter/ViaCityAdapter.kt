/*
 * Lists the via cities of a service, showing each city's name and departure time, with a
 * connecting line on every row except the last.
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
import com.pelvemex.mba.tsoperator.pojo.service_details.ViaCityDetail
import com.pelvemex.mba.tsoperator.util.extentions.invisible
import com.pelvemex.mba.tsoperator.util.extentions.visible

class ViaCityAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var viaCityList: ArrayList<ViaCityDetail>
) :
    RecyclerView.Adapter<ViaCityAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var timeTV: TextView = view.findViewById(R.id.tvTime)
        var nameTV: TextView = view.findViewById(R.id.tvName)
        var viewLine: View = view.findViewById(R.id.viewLine)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_via_city, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return viaCityList.size
    }

    /**
     * Name and departure time are copied from the detail as they are, without formatting.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val detail = viaCityList[position]

        holder.nameTV.text = detail.city_name
        holder.timeTV.text = detail.dept_time

        // Only the last row hides its line, e.g. position 3 when there are 4 cities. Every other
        // row sets the line visible again, so a recycled row that last showed the final city gets
        // its line back.
        if (position == viaCityList.size - 1) {
            invisible(holder.viewLine)
        } else {
            visible(holder.viewLine)
        }
    }
}
