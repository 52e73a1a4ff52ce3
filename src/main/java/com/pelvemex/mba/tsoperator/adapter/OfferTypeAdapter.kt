/*
 * Shows offer types as radio rows and keeps one checked index in the adapter. The click handler is
 * attached once per holder in init. onViewHolder binding only sets text and checked state from
 * lastSelectedPosition.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown

/**
 * Single-choice list of offer types by name. lastSelectedPosition is the row checked at first, -1
 * for none. A tap checks that row alone and reports it tagged with TAG.
 */
class OfferTypeAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var offerTypeList: List<OffersDropdown>,
    private var lastSelectedPosition: Int,
    private val activity: Activity
) : RecyclerView.Adapter<OfferTypeAdapter.ViewHolder>() {

    companion object {
        var TAG = "OfferTypeAdapter"
    }

    /**
     * Inner so the click handler can write lastSelectedPosition and call notifyDataSetChanged on
     * the adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbOption: RadioButton = view.findViewById(R.id.rbOption)

        init {
            // Registered once per holder rather than on every bind. It reads adapterPosition when
            // tapped, so it stays correct after the holder is rebound to another row.
            rbOption.setOnClickListener {
                rbOption.tag = TAG
                lastSelectedPosition = adapterPosition
                // Each radio button sits in its own row, so no RadioGroup unchecks the old one.
                // Redrawing every row lets onBindViewHolder clear it.
                notifyDataSetChanged()
                onItemClickListener.onClick(rbOption, lastSelectedPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_radio_option, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = offerTypeList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rbOption.text = offerTypeList[position].name
        // Set on every bind, because a reused holder would otherwise keep the previous row's
        // check.
        holder.rbOption.isChecked = position == lastSelectedPosition
    }
}
