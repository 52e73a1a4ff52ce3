package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.text.SimpleDateFormat

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private val TAG: String


    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter
    private lateinit var offerTypeAdapter: OfferTypeAdapter
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    private var lastPositionOfferType = 0
    private lateinit var paymentOptionList: MutableList<PayGayType>
    private var payGayType: String? = null
    private var isAlreadyPopShowing = false
    private var isFareBreakupFail = false
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private lateinit var v_bank: String
    private var virtualBanksList: MutableList<rb_virtual_banks>? = null

    private lateinit var isEPhoneBooking: String
    private lateinit var isWalletBooking: String
    private lateinit var isWalletPromotional: String

    private var promoCouponList: MutableList<PromotionCoupon?> = ArrayList()
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private var returnDate: String = ""
    private var isBima: String? = null

    private fun setOffersAdapter() {
        try {
            offerTypeList = ArrayList()
            val offerDropDown = AppData.getOfferDropDown()
            if (offerDropDown.isNotEmpty()) {
                for (index in 0..offerDropDown.size - 2) {
                    if (offerDropDown[index].name.equals("Select Offer Type", ignoreCase = true)) {
                        offerDropDown.removeAt(index)
                    }
                }

                for (index in 0..offerDropDown.size - 2) {
                    if (offerDropDown[index].name.equals("Corporate Discount", ignoreCase = true)) {
                        offerDropDown.removeAt(index)
                    }
                }

                for (index in 0..offerDropDown.size - 1) {
                    if (offerDropDown[index].name.equals("Promo Coupons", ignoreCase = true)) {
                        offerDropDown.removeAt(index)
                    }
                }

                // From here offerTypeList and offerDropDown are the same list object, so removals
                // below change both.
                offerTypeList = offerDropDown

                // With no promo coupons, the "Promotion Coupons" offer type is dropped from the
                // list.
                if (promoCouponList.isEmpty()) {
                    for (i in 0..offerTypeList.size - 1) {
                        if (offerTypeList[i].name.equals("Promotion Coupons", ignoreCase = true)) {
                            offerTypeList.removeAt(i)
                        }
                    }
                } else {
                    val newlist = ArrayList<PromotionCoupon?>()
                    var isValidCoupon: Boolean
                    val prefJourneyDate = if (ModelPreferencesManager.getString("pref journey date") != null) {
                        ModelPreferencesManager.getString("pref journey date")!!
                    } else {
                        ""
                    }
                    for (i in promoCouponList.indices) {
                        val skipDates = promoCouponList[i]?.skipDates
                        val servIds = promoCouponList[i]?.routes?.split(",")
                        val startDate = promoCouponList[i]?.startDate
                        val endDate = promoCouponList[i]?.endDate
                        val dateType = promoCouponList[i]?.dateType // issue or travel
                        val discountApplicableOn = promoCouponList[i]?.discountApplicableOn
                        var srvID = ""

                        // Each coupon starts valid. Every check below can only clear the flag, and
                        // all checks run even after one fails.
                        isValidCoupon = true

                        if (skipDates != null) {
                            for (skipDateEntry in skipDates) {
                                val skipDate = skipDateEntry.toString()
                                // Skip dates are matched to the journey date as plain strings, so
                                // both must use the same text format.
                                if (skipDate == prefJourneyDate) {
                                    isValidCoupon = false
                                    break
                                }
                            }
                        }
                        // On a round trip with a return date, the coupon must list the return
                        // service id. Otherwise it must list the outbound schedules id.
                        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                            if (servIds != null) {
                                // routes is split on bare commas and matched exactly, so an id
                                // with a space after a comma never matches.
                                for (serv_id in servIds) {
                                    if (serv_id == "${schedulesReturn.id}") {
                                        srvID = "${schedulesReturn.id}"
                                        break
                                    }
                                }
                            }

                            if (srvID.isEmpty()) {
                                isValidCoupon = false
                            }
                        } else {
                            if (servIds != null) {
                                for (serv_id in servIds) {
                                    if (serv_id == schedules.id?.toString()) {
                                        srvID = "${schedules.id}"
                                        break
                                    }
                                }
                            }

                            if (srvID.isEmpty()) {
                                isValidCoupon = false
                            }
                        }
                        // toDate holds the coupon start and currentDate its end. Only before/after
                        // reject a date, so a date equal to either end still passes.
                        val mySDF = SimpleDateFormat("yyyy-MM-dd")
                        val toDate = mySDF.parse(startDate)
                        val currentDate = mySDF.parse(endDate)
                        // When dateType contains "issue", today's date must fall in the range.
                        // Otherwise the journey date must.
                        if (dateType!!.contains("issue", ignoreCase = true)) {
                            val fromDate = mySDF.parse(getDateYMD(getTodayDate()))
                            if (fromDate.before(toDate) || fromDate.after(currentDate)) {
                                isValidCoupon = false
                            }
                        } else {
                            val journeyDate = mySDF.parse(prefJourneyDate)
                            if (journeyDate.before(toDate) || journeyDate.after(currentDate)) {
                                isValidCoupon = false
                            }
                        }
                        // A coupon is kept only when discountApplicableOn mentions "mobile app".
                        if (!discountApplicableOn!!.contains("mobile app", ignoreCase = true)) isValidCoupon = false

                        if (isValidCoupon) {
                            newlist.add(promoCouponList[i])
                        }
                    }
                    promoCouponList.clear()
                    // promoCouponList now holds only the coupons that passed every check.
                    promoCouponList = newlist
                }
            }
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManager
            offerTypeAdapter = OfferTypeAdapter(this, this, offerTypeList, lastPositionOfferType, this)
            findViewById<RecyclerView>(R.id.rvOffers).adapter = offerTypeAdapter
        } catch (exe: Exception) {
            // A parse failure or null field in any coupon ends the whole setup here, so rvOffers
            // gets no adapter.
            Log.d(TAG, "exceptionMsg ${exe.message}")
        }
    }

    private fun setPaymentAdapter() {
        try {
            paymentOptionList = ArrayList()
            paymentOptionList = getPayGateWay()
            // The first gateway is preselected. An empty gateway list leaves payGayType null.
            payGayType = if (paymentOptionList.isNotEmpty()) paymentOptionList[0].payGayTypeId else null
            if (!virtualBanksList.isNullOrEmpty()) {
                // v_bank is "id,s_Id" of the first virtual bank. It stays uninitialised when there
                // are no virtual banks.
                v_bank = virtualBanksList!![0].id.toString() + "," + virtualBanksList!![0].s_Id
            }
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentOptions).layoutManager = layoutManager
            paymentOptionsAdapter = PaymentOptionsAdapter(this, this, paymentOptionList)
            findViewById<RecyclerView>(R.id.rvPaymentOptions).adapter = paymentOptionsAdapter
            virtualPaymentOptionsAdapter = VirtualPaymentBankAdapter(this, this, virtualBanksList)
            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).adapter = virtualPaymentOptionsAdapter
        } catch (exe: Exception) {
            Log.d(TAG, "exceptionMsg ${exe.message}")
        }
    }

    /**
     * Method ids are "3" wallet, "1" online and "2" phone, listed in that order with the wallet
     * first when present.
     */
    private fun setPaymentMethodAdapter() {
        paymentMethodList = ArrayList()
        if (AppData.isWalletBooking()) {
            val walletType = PayGayType()
            walletType.payGayTypeId = "3"
            walletType.payGayTypeName = "Example Wallet"
            paymentMethodList.add(walletType)
        }
        val onlineType = PayGayType()
        onlineType.payGayTypeId = "1"
        onlineType.payGayTypeName = "Book Online"
        paymentMethodList.add(onlineType)
        // Phone booking is offered only when isBima is exactly "false". A null isBima leaves it
        // out.
        if (AppData.isPhoneBookingAllowed() && isBima == "false") {
            val phoneType = PayGayType()
            phoneType.payGayTypeId = "2"
            phoneType.payGayTypeName = "Phone Booking"
            paymentMethodList.add(phoneType)
        }
        isEPhoneBooking = "false"
        isWalletBooking = "false"
        // paymentOptionList is lateinit and this method has no try, so setPaymentAdapter must run
        // first or this line throws. The gateway chooser is shown only when there is more than one
        // gateway to pick from.
        if (paymentOptionList.size > 1)
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        else findViewById<LinearLayout>(R.id.layout_payment_option).gone()
        // Wallet bookings hide the gateway chooser and set payGayType to "", replacing the first
        // gateway chosen in setPaymentAdapter.
        if (AppData.isWalletBooking()) {
            isWalletBooking = "true"
            findViewById<LinearLayout>(R.id.layout_payment_option).gone()
            isEPhoneBooking = "false"
            isWalletBooking = "true"
            isWalletPromotional = "true"
            isAlreadyPopShowing = true
            isFareBreakupFail = false
            payGayType = ""

        }
        // With neither phone nor wallet booking, only "Book Online" remains, so the method section
        // is hidden.
        if (!AppData.isPhoneBookingAllowed() && !AppData.isWalletBooking()) {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
        } else {
            setPaymentMethodAdpater()
        }
    }
}
