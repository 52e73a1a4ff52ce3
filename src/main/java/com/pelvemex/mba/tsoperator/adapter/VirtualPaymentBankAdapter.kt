/*
 * Keeps one index, lastSelectedPosition, and on every bind checks only the row at that index. A
 * tap on a row's radio or logo moves the index, redraws every row and passes the radio button and
 * its position to the listener. Logos load through Glide from each bank's imageUrl into the row's
 * image view.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks

/**
 * Single-choice list of virtual banks, each shown by its name and logo. The first row starts checked, as the
 * screen preselects the first bank. A tap checks that row alone and reports it tagged with TAG.
 */
class VirtualPaymentBankAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var virtualBankList: List<rb_virtual_banks>
) : RecyclerView.Adapter<VirtualPaymentBankAdapter.ViewHolder>() {

    companion object {
        var TAG = "VirtualPaymentBankAdapter"
    }

    /**
     * Zero checks the first row before any tap; with an empty list no row matches, so none is
     * checked.
     */
    private var lastSelectedPosition = 0

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbVirtualBank: RadioButton = view.findViewById(R.id.rbVirtualBank)
        val imgVirtualBank: ImageView = view.findViewById(R.id.imgVirtualBank)

        init {
            val select = View.OnClickListener {
                rbVirtualBank.tag = TAG
                lastSelectedPosition = adapterPosition
                // Rebinds every row so the row checked before loses its check; without it two
                // radios could show checked at once.
                notifyDataSetChanged()
                onItemClickListener.onClick(rbVirtualBank, lastSelectedPosition)
            }
            rbVirtualBank.setOnClickListener(select)
            // The logo shares the radio's handler, so tapping either one picks that bank.
            imgVirtualBank.setOnClickListener(select)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_virtual_bank, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = virtualBankList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rbVirtualBank.text = virtualBankList[position].name
        // Sets the state both ways because a recycled holder keeps the check of the row it showed
        // before.
        holder.rbVirtualBank.isChecked = position == lastSelectedPosition
        Glide.with(context).load(virtualBankList[position].imageUrl).into(holder.imgVirtualBank)
    }
}
