package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon

/** Offer coupons with their code and description (Smart Miles points come as descriptions), in the legacy list. */
class OfferCouponAdapter(
    context: Context,
    offerType: String,
    onItemClickListener: OnItemClickListener,
    couponList: List<OfferCoupon>,
    lastSelectedPosition: Int
) : CouponRowAdapter<OfferCoupon>(context, onItemClickListener, couponList, lastSelectedPosition, { it.couponCode }, { it.description })
