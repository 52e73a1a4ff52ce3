package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private var selectedOfferType = ""
    private var offerCoupon = ""

    private var offerCouponList: MutableList<OfferCoupon> = mutableListOf()
    private var promoCouponList: MutableList<PromotionCoupon> = mutableListOf()
    private var useEDiscount = "false"

    private lateinit var offerTypeList: MutableList<OffersDropdown>

    //Previous PNR Number
    private var previousPnrNumber = ""
    private var phoneNumber = ""
    private var isSmartMiles = "false"

    // Switches the offer section to the coupon list for the offer type at position. Of the offer
    // layouts, only layout_offer_coupon ends up visible.
    fun setOfferCouponesView(position: Int) {

        // Clears values from any previously selected offer type so they do not carry over into
        // this one. The flags are kept as the string "false", not as Booleans.
        isSmartMiles = "false"
        offerCoupon = ""
        previousPnrNumber = ""
        phoneNumber = ""
        useEDiscount = "false"

        // Throws if position is outside offerTypeList, if the list was never assigned, or if the
        // entry has no name.
        selectedOfferType = offerTypeList[position].name!!
        layout_previous_pnr.gone()
        layout_offer_coupon.visible()
        offer_clear.gone()
        moreOfferTV.visible()
        appliedCouponLinearLayout.gone()

        // With no coupons, the list is hidden and a no-offer message is shown in its place.
        if (offerCouponList.isNotEmpty()) {
            rvOfferCoupons.visible()
            tvNoOffer.gone()
            offerTypeList[position]?.name?.let { setOfferCouponAdapter(offerCouponList, it) }
        } else {
            rvOfferCoupons.gone()
            tvNoOffer.visible()
            tvNoOffer.text = getString(R.string.no_offer_available)
        }

        layout_previous_pnr.gone()
        layout_offer_coupon.visible()
        layout_privilege_card.gone()

        layout_promotion_coupon.gone()
    }


    // Applies the same reset as the offer-coupon view, but leaves only the promotion coupon layout
    // visible.
    fun setPromotionCouponsView(position: Int) {
        isSmartMiles = "false"
        offerCoupon = ""
        previousPnrNumber = ""
        phoneNumber = ""
        useEDiscount = "false"

        layout_previous_pnr.gone()
        layout_offer_coupon.gone()
        layout_privilege_card.gone()
        layout_promotion_coupon.visible()
        offer_clear.gone()
        moreOfferTV.visible()
        appliedCouponLinearLayout.gone()

        // The selected entry must have a name, although the promotion type label is fixed
        offerTypeList[position].name!!
        selectedOfferType = "Promotion Coupons"
        // With an empty list, the recycler is hidden and a not-found message is shown.
        if (promoCouponList.isNotEmpty()) {
            rvPromoCoupons.visible()
            tvNoPromotionCoupon.gone()
            setPromoCouponAdapter(promoCouponList)
        } else {
            rvPromoCoupons.gone()
            tvNoPromotionCoupon.visible()
            tvNoPromotionCoupon.text = getString(R.string.promotion_coupons_not_found)
        }
    }
}
