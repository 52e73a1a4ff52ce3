package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon

/** Promotion coupons with their code and description, in the payment screen's coupon panel. */
class PromotionalCouponAdapterNew(
    context: Context,
    onItemClickListener: OnItemClickListener,
    couponList: List<PromotionCoupon>?,
    lastSelectedPosition: Int
) : CouponRowAdapter<PromotionCoupon>(context, onItemClickListener, couponList, lastSelectedPosition, { it.couponCode }, { it.description })
