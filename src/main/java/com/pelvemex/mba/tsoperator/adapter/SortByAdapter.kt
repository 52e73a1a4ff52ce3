package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.sort_by.SortBy

/**
 * Single-choice list of sort options. selectedPosition is the row checked at first, -1 for none.
 * A tap checks that row alone, marks each SortBy's checked flag to match, and reports the radio
 * button tagged with the SORT_BY string.
 */
class SortByAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var sortList: List<SortBy>,
    private var selectedPosition: Int
) : RecyclerView.Adapter<SortByAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbSortBy: RadioButton = view.findViewById(R.id.rbSortBy)

        init {
            rbSortBy.setOnClickListener {
                selectedPosition = adapterPosition
                for (i in sortList.indices) {
                    sortList[i].checked = i == selectedPosition
                }
                notifyDataSetChanged()
                rbSortBy.tag = context.getString(R.string.SORT_BY)
                onItemClickListener.onClick(rbSortBy, selectedPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_sort_by, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = sortList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rbSortBy.text = sortList[position].sortByTitle
        holder.rbSortBy.isChecked = position == selectedPosition
    }
}
