package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var offerLastSelectedPosition: Int = 0
    private var lastSelectedPositionOffers: Int = 0
    private var bottomSheetOfferDialog: BottomSheetDialog? = null
    private var selectedOfferType: String? = null
    private var offerCoupon: String? = null
    private var promoCoupon: String? = null
    private var offerCouponList: List<OfferCoupon> = ArrayList()
    private var offerSelected: Boolean = false
    private var isFareBreakupFail: Boolean = false
    private var promoCouponList: List<PromotionCoupon> = ArrayList()
    private var isRoundTripForOffer: String? = null
    private var isAllTrip: String? = null
    private var returnDate: String = ""


    override fun onLeftButtonClick() {

    }

    private fun applyCouponeCode(coupon: String){

        // Only the exact strings "Offer Coupons" and "Promotion Coupons" are handled; any other
        // value, including null, leaves the screen and the fields unchanged.
        if (selectedOfferType == "Offer Coupons") {
            findViewById<TextView>(R.id.offer_clear).visible()
            // Going through rootView searches the whole window, so these ids resolve to the first
            // match anywhere, not necessarily inside offerCouponsNew.
            findViewById<View>(R.id.offerCouponsNew).rootView
                .findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
            findViewById<View>(R.id.offerCouponsNew).rootView
                .findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
            findViewById<View>(R.id.offerCouponsNew).rootView
                .findViewById<TextView>(R.id.tvPromotionCouponCode).text = coupon
            offerCoupon = coupon
            isRoundTripForOffer = coupon
            // The trip counts as round trip only when AppData says so and a return date is set; an
            // empty returnDate takes the one-way path.
            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                // This is a string comparison, so null or any value other than "true" counts as
                // not valid for round trip.
                if (isRoundTripForOffer == "true") {

                    findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                    // INVISIBLE rather than GONE keeps the label's space, so the layout does not
                    // shift.
                    findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvPromotionCouponCode).text = coupon+" "+ getString(R.string.applied)
                    if( bottomSheetOfferDialog?.isShowing==true)
                        bottomSheetOfferDialog?.dismiss()
                    if( isNetworkAvailable() ){
                        fareBreakupApi()
                    }else{
                        noNetworkToast()
                    }
                } else {
                    toast(getString(R.string.this_offer_coupon_is_not_applicable_for_round_trip))
                    // -1 means no offer row is selected when the list is rebuilt; offers use this
                    // field, while promotions use offerLastSelectedPosition.
                    lastSelectedPositionOffers = -1
                    if (offerCouponList.isNotEmpty())
                        setOfferCouponAdapter(offerCouponList, coupon)
                    // The fare breakup is requested even after the coupon is rejected, so both
                    // round-trip branches refresh the fare.
                    if( isNetworkAvailable() ){
                        fareBreakupApi()
                    }else{
                        noNetworkToast()
                    }
                }
            }
            else {

                // A failure here is only logged, and offerCoupon was already set above, so the
                // field can hold the coupon while the views were not updated.
                try
                {
                    if (isRoundTripForOffer == "true")
                    {
                        toast(getString(R.string.this_offer_coupon_is_not_applicable_for_one_way_trip))
                        lastSelectedPositionOffers = -1
                        if (offerCouponList.isNotEmpty())
                            setOfferCouponAdapter(offerCouponList, coupon)
                    }
                    findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                    findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                        coupon + " " + getString(R.string.applied)

                    if( bottomSheetOfferDialog?.isShowing==true)
                        bottomSheetOfferDialog?.dismiss()
                    if( isNetworkAvailable() ){
                        fareBreakupApi()
                    }else{
                        noNetworkToast()
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "exceptionMsg " + e.message)
                }
            }
        }
        else if (selectedOfferType == "Promotion Coupons")
        {
            try
            {
                // Unlike the offer branch, these lookups are scoped to the promotionalCouponsNew
                // view itself.
                findViewById<View>(R.id.promotionalCouponsNew)
                    .findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                findViewById<TextView>(R.id.offer_clear).visible()
                findViewById<View>(R.id.promotionalCouponsNew)
                    .findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
                findViewById<View>(R.id.promotionalCouponsNew)
                    .findViewById<TextView>(R.id.tvPromotionCouponCode).text = coupon
                promoCoupon = coupon
                if (AppData.isRoundTrip() && returnDate.isNotEmpty())
                {
                    if (isRoundTripForOffer == "true")
                    {
                        val promotionOffers = ModelPreferencesManager.getPromotionBoolean("promotion coupon")

                        // !! throws if the stored flag is null; the catch at the end logs it and
                        // nothing further is applied.
                        if (promotionOffers!!)
                        {
                            // When the flag is set, a dialog is shown instead, and the views,
                            // flags and fare breakup are left untouched.
                            showpromoDialog()
                        }
                        else
                        {
                            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                            findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
                            findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                                coupon + " " + getString(R.string.applied)

                            if( bottomSheetOfferDialog?.isShowing==true)
                                bottomSheetOfferDialog?.dismiss()

                            // Only the promotion path sets these two flags, and always before the
                            // fare breakup request.
                            offerSelected = true
                            isFareBreakupFail = true
                            if( isNetworkAvailable() ){
                                fareBreakupApi()
                            }else{
                                noNetworkToast()
                            }
                        }
                    }
                    else
                    {
                        toast(getString(R.string.this_offer_coupon_is_not_applicable_for_round_trip))
                        // -1 rebuilds the promotion list with no row selected.
                        offerLastSelectedPosition = -1
                        setPromoCouponAdapter(promoCouponList)
                        if( isNetworkAvailable() ){
                            fareBreakupApi()
                        }else{
                            noNetworkToast()
                        }
                    }
                }
                else
                {
                    // A null isAllTrip passes this check; only the exact "false" rejects the
                    // coupon.
                    if( isRoundTripForOffer == "true" && isAllTrip == "false" ){
                        toast(getString(R.string.this_offer_coupon_is_not_applicable_for_one_way_trip))

                        offerLastSelectedPosition = -1
                        setPromoCouponAdapter(promoCouponList)
                        // This rejection returns without a fare breakup request, unlike the
                        // round-trip rejection.
                        return
                    }
                    val promotionOffers = ModelPreferencesManager.getPromotionBoolean("promotion coupon")

                    if (promotionOffers!!)
                    {
                        showpromoDialog()
                    }
                    else
                    {
                        findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                        findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                            coupon + " " + getString(R.string.applied)
                        if( bottomSheetOfferDialog?.isShowing==true)
                            bottomSheetOfferDialog?.dismiss()

                        offerSelected = true
                        isFareBreakupFail = true
                        if( isNetworkAvailable() ){
                            fareBreakupApi()
                        }else{
                            noNetworkToast()
                        }
                    }
                }

            }
            catch (e:Exception)
            {
                Log.d(TAG, "exceptionMsg " + e.message)
            }



        }


    }

}
