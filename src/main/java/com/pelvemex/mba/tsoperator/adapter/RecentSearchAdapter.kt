/*
 * Lists earlier searches and hands taps to the caller with the card's current position. The route
 * line joins the origin and destination names. The list is set once in the constructor.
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
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * Horizontal cards of earlier searches, "origin - destination" above the time of the search. A tap
 * reports the card tagged with TAG.
 */
class RecentSearchAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var recentSearchList: List<RecentSearch>
) : RecyclerView.Adapter<RecentSearchAdapter.ViewHolder>() {

    companion object {
        /**
         * The listener compares the tapped card's tag against this value to tell it apart from
         * other tap sources.
         */
        var TAG = "RecentSearchAdapter"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRoute: TextView = view.findViewById(R.id.tvRecentRoute)
        val tvSearchTime: TextView = view.findViewById(R.id.tvRecentSearchTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_recent_search, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = recentSearchList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recentSearch = recentSearchList[position]
        // For example, origin "Puebla" and destination "Toluca" give "Puebla - Toluca".
        holder.tvRoute.text = "${recentSearch.originName} - ${recentSearch.destName}"
        holder.tvSearchTime.text = recentSearch.searchTime
        holder.itemView.setOnClickListener {
            // The tag is set on the whole card, so the reported view is itemView rather than one
            // of its text views.
            holder.itemView.tag = TAG
            onItemClickListener.onClick(holder.itemView, holder.adapterPosition)
        }
    }
}
