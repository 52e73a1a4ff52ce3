/*
 * Shows payment gateways as radio rows and tracks one checked index inside the adapter. Clicks
 * registered in each holder's init write lastSelectedPosition, redraw all rows and report the
 * index. Binds only read that index to set text and checked state.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/**
 * Single-choice list of online payment gateways. The first row starts checked, as the screen
 * preselects the first gateway. A tap checks that row alone and reports it tagged with TAG.
 */
class PaymentOptionsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var paymentOptionList: List<PayGayType>
) : RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder>() {

    companion object {
        var TAG = "PaymentOptionsAdapter"
    }

    /**
     * Starts at 0, so with a non-empty list the first gateway shows as checked before any tap. The
     * listener is not told about this initial choice.
     */
    private var lastSelectedPosition = 0

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbOption: RadioButton = view.findViewById(R.id.rbOption)

        init {
            rbOption.setOnClickListener {
                rbOption.tag = TAG
                // adapterPosition is read at tap time, so the handler set once in init stays
                // correct after the holder is reused.
                lastSelectedPosition = adapterPosition
                // A full redraw unchecks the previously checked row, which lives in another
                // holder.
                notifyDataSetChanged()
                onItemClickListener.onClick(rbOption, lastSelectedPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_radio_option, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = paymentOptionList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rbOption.text = paymentOptionList[position].payGayTypeName
        // Set on every bind so a reused holder drops a stale check.
        holder.rbOption.isChecked = position == lastSelectedPosition
    }
}
