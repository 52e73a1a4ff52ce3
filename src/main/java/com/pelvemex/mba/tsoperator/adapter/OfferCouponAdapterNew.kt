package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon

/** Offer coupons with their code and description, in the payment screen's coupon panel. */
class OfferCouponAdapterNew(
    context: Context,
    onItemClickListener: OnItemClickListener,
    couponList: List<OfferCoupon>,
    lastSelectedPosition: Int
) : CouponRowAdapter<OfferCoupon>(context, onItemClickListener, couponList, lastSelectedPosition, { it.couponCode }, { it.description })
