package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener

/**
 * Coupon rows with their [code] and [description]: the offer and promotion coupon lists of the
 * payment screen. lastSelectedPosition is the applied row, -1 for none; that row offers Remove, the
 * others Apply. A tap reports the button tagged with the APPLY_OFFER or REMOVE_OFFER string.
 */
abstract class CouponRowAdapter<T>(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val couponList: List<T>?,
    private var lastSelectedPosition: Int,
    private val code: (T) -> String?,
    private val description: (T) -> String?
) : RecyclerView.Adapter<CouponRowAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCouponCode: TextView = view.findViewById(R.id.tvCouponCode)
        val tvCouponDetail: TextView = view.findViewById(R.id.tvCouponDetail)
        val tvApplyCoupon: TextView = view.findViewById(R.id.tvApplyCoupon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_coupon, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = couponList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val coupon = couponList!![position]
        holder.tvCouponCode.text = code(coupon)
        holder.tvCouponDetail.text = description(coupon)
        holder.tvApplyCoupon.text =
            context.getString(if (position == lastSelectedPosition) R.string.remove else R.string.apply)
        // A tap on the applied row removes it; a tap on any other row applies that one instead.
        holder.tvApplyCoupon.setOnClickListener {
            val clicked = holder.adapterPosition
            if (clicked == lastSelectedPosition) {
                lastSelectedPosition = -1
                holder.tvApplyCoupon.tag = context.getString(R.string.REMOVE_OFFER)
            } else {
                lastSelectedPosition = clicked
                holder.tvApplyCoupon.tag = context.getString(R.string.APPLY_OFFER)
            }
            notifyDataSetChanged()
            onItemClickListener.onClick(holder.tvApplyCoupon, clicked)
        }
    }
}
