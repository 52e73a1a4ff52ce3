/*
 * Lists the coupons the caller has applied and sends removal taps back to it. The adapter only
 * reads appliedCouponList and never edits it: notifyData swaps in a whole new list and redraws.
 * The caller owns the data and must call notifyData after each change. A remove tap goes through
 * the OnItemClickListener with the icon tagged by TAG and the holder's position at that moment.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon

/**
 * Cash coupons already validated: code, amount, and the email or phone number it was validated
 * with. The remove icon reports its row tagged with TAG; the caller drops the coupon and passes
 * the new list to notifyData.
 */
class AppliedCouponAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var appliedCouponList: List<AppliedCoupon>
) : RecyclerView.Adapter<AppliedCouponAdapter.ViewHolder>() {

    companion object {
        /**
         * The icon is tagged with this value, so the listener can pick out a removal tap by
         * comparing the view's tag against it.
         */
        var TAG = "AppliedCouponAdapter"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCouponCode: TextView = view.findViewById(R.id.tvAppliedCouponCode)
        val tvCouponPrice: TextView = view.findViewById(R.id.tvAppliedCouponPrice)
        val tvCouponUser: TextView = view.findViewById(R.id.tvAppliedCouponUser)
        val imgRemove: ImageView = view.findViewById(R.id.imgRemoveCoupon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_applied_coupon, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = appliedCouponList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val coupon = appliedCouponList[position]
        holder.tvCouponCode.text = coupon.couponCode
        // The amount is prefixed with AppData.currencyType and a space; for example, "$" and 150
        // give "$ 150".
        holder.tvCouponPrice.text = AppData.currencyType + " " + coupon.couponPrice
        // The email is shown whenever it is non-null, even if empty. The phone number appears only
        // when email is null.
        holder.tvCouponUser.text = coupon.email ?: coupon.phoneNumber
        holder.imgRemove.setOnClickListener {
            holder.imgRemove.tag = TAG
            // adapterPosition is read at tap time, not the position given to onBindViewHolder, so
            // the index matches the current list even if rows shifted after binding.
            onItemClickListener.onClick(holder.imgRemove, holder.adapterPosition)
        }
    }

    fun notifyData(list: List<AppliedCoupon>) {
        appliedCouponList = list
        // A full redraw, because the new list can differ from the old one in size and order.
        notifyDataSetChanged()
    }
}
