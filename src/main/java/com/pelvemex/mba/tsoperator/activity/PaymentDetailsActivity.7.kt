package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapterNew
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PromotionalCouponAdapterNew
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * This screen is the listener for item clicks, dialogs, API results and both payment SDK result
 * callbacks.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private var walletBalance: Double = 0.0
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var passengerDetailsAdapter: PassengerDetailsAdapter
    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    private val TAG = PaymentDetailsActivity::class.java.simpleName


    private var passengerList: List<Seats> = ArrayList()
    private var passengerListReturn: List<Seats> = ArrayList()
    private var fareBreakupList: List<FareBreakup> = ArrayList()
    private var seatDetails: SeatDetails? = null
    private lateinit var paymentMethodList: List<PayGayType>
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private var payMethodId: String? = null
    private var seats: String? = null
    private var seatsReturn: String? = null
    private lateinit var offerCouponAdapter: OfferCouponAdapter
    private var authToken: String? = null
    private var offerLastSelectedPosition: Int = 0
    private var lastSelectedPositionOffers: Int = 0
    private var offerCoupon: String? = null
    private var appliedCouponList: List<AppliedCoupon> = ArrayList()
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private var selectedOfferType: String? = null
    private var lastSelectedPositionPaymentMethod = 0
    private var customerBalanceUrl: String? = null

    private fun setPaymentMethodAdpater() {
        // This flag is set before the adapter is created, on every rebuild of the payment method
        // list.
        AppData.setSelectFirstOption(true)
        layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
        paymentMethodAdapter = PaymentMethodAdapter(
            this@PaymentDetailsActivity,
            this,
            paymentMethodList,
            lastSelectedPositionPaymentMethod, walletBalance.toString()
        )
        findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
        // The first method is the default selection. With an empty list, payMethodId keeps its
        // earlier value, which is null on first use.
        if(paymentMethodList.isNotEmpty()) {
            payMethodId = paymentMethodList[0].payGayTypeId
        }
    }

    private fun setPassengerAdapter() {
        // The list is replaced only by a non-null, non-empty seats list. Otherwise the previous
        // list stays, starting empty.
        if (!seatDetails?.seats.isNullOrEmpty()){
            seatDetails?.seats?.let {
                passengerList = it
            }
        }
        // Only exactly one seat uses the singular. Zero reads "0 Seats" and three reads "3 Seats".
        if(passengerList.size == 1) {
            findViewById<AppCompatTextView>(R.id.passengerDetailsTV).text = "Passenger Details (${passengerList.size} Seat)"
        } else{
            findViewById<AppCompatTextView>(R.id.passengerDetailsTV).text = "Passenger Details (${passengerList.size} Seats)"
        }
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPassengers).layoutManager = layoutManager
        passengerDetailsAdapter = PassengerDetailsAdapter(this, this, passengerList)
        findViewById<RecyclerView>(R.id.rvPassengers).adapter = passengerDetailsAdapter
    }

    private fun setPassengerAdapterReturn() {
        // This follows the same rule as the outbound list. Null or empty seatsReturn keeps the
        // previous return list.
        if (!seatDetails?.seatsReturn.isNullOrEmpty()){
            seatDetails?.seatsReturn?.let {
                passengerListReturn = it
            }
        }

        // Each list gets a new LinearLayoutManager because a LayoutManager can belong to only one
        // RecyclerView. The shared layoutManager field holds whichever was created last.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPassengersReturn).layoutManager = layoutManager
        // This replaces the outbound adapter held in passengerDetailsAdapter. Afterwards the field
        // refers to the return-journey adapter.
        passengerDetailsAdapter = PassengerDetailsAdapter(this, this, passengerListReturn)
        findViewById<RecyclerView>(R.id.rvPassengersReturn).adapter = passengerDetailsAdapter
    }

    private fun setFareBreakupAdapter() {
        // A failure here is only logged, and rvFareBreakup may be left without an adapter.
        try {
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvFareBreakup).layoutManager = layoutManager
            fareBreakupAdapter = FareBreakupAdapter(this, this, fareBreakupList)
            findViewById<RecyclerView>(R.id.rvFareBreakup).adapter = fareBreakupAdapter
        }catch (e : Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")

        }
    }

    private fun setOfferCouponAdapter(offerCoupon: List<OfferCoupon>, offerType: String) {
            // The branch depends on the selectedOfferType field, not on the offerType parameter.
            // Only an exact match on "Offer Coupons" uses the new layout. Any other value,
            // including null, uses the legacy rvOfferCoupons list.
            if (selectedOfferType == "Offer Coupons") {
                val offerCouponsNew = findViewById<View>(R.id.offerCouponsNew)
                offerCouponsNew.visible()
                // These lookups go through rootView, so they search the whole window rather than
                // only the offerCouponsNew subtree.
                findViewById<View>(R.id.offerCouponsNew).rootView
                    .findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
                findViewById<View>(R.id.offerCouponsNew).rootView
                    .findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
                findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
                layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                findViewById<View>(R.id.offerCouponsNew).rootView
                    .findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
                // This adapter is local, so the offerCouponAdapter field still holds the legacy
                // adapter from the other branch, if one was ever built.
                val offerCouponAdapter = OfferCouponAdapterNew(
                    this, this, offerCoupon,
                    lastSelectedPositionOffers
                )
                findViewById<View>(R.id.offerCouponsNew).rootView
                    .findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).adapter = offerCouponAdapter
            } else {
                findViewById<View>(R.id.offerCouponsNew).gone()
                layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                findViewById<RecyclerView>(R.id.rvOfferCoupons).layoutManager = layoutManager
                offerCouponAdapter = OfferCouponAdapter(
                    this, offerType,
                    this, offerCoupon,
                    lastSelectedPositionOffers
                );
                findViewById<RecyclerView>(R.id.rvOfferCoupons).adapter = offerCouponAdapter
            }
    }

    private fun setPromoCouponAdapter(promoCoupons: List<PromotionCoupon>?) {
        findViewById<View>(R.id.promotionalCouponsNew).visible()
        findViewById<View>(R.id.promotionalCouponsNew)
            .findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
        findViewById<View>(R.id.promotionalCouponsNew)
            .findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
        // The legacy promo list is hidden, and the code text and applied-coupon row inside
        // promotionalCouponsNew are reset before the new list is shown.
        findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
        layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<View>(R.id.promotionalCouponsNew)
            .findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
        val promotionalCouponAdapterNew = PromotionalCouponAdapterNew(
            this, this, promoCoupons,
            offerLastSelectedPosition
        )
        findViewById<View>(R.id.promotionalCouponsNew)
            .findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).adapter = promotionalCouponAdapterNew

    }

    private fun setAppliedCouponAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCashCoupon).layoutManager = layoutManager
        appliedCouponAdapter = AppliedCouponAdapter(this, this, appliedCouponList)
        findViewById<RecyclerView>(R.id.rvCashCoupon).adapter = appliedCouponAdapter
    }

    private fun getCustomerBalance() {
        val okHttpClient = APIClient.provideOkHttpClient()
        // A null client from getClient throws NullPointerException here.
        val apiService = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
        // A null authToken throws here, before any request is built.
        val apiCall = apiService.getCustomerBalance(authToken!!)
        // request() builds the request without sending it. Its string form is stored before
        // callRetrofit, which receives it as an argument.
        customerBalanceUrl = apiCall.request().toString()
        ApiRepo.callRetrofit(
            apiCall,
            this@PaymentDetailsActivity,
            customerBalanceUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

}
