package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getMonthInEnglish
import com.pelvemex.mba.tsoperator.util.common.getPaymentPageBannerURL
import com.pelvemex.mba.tsoperator.util.common.getPgCharges
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.getDayOfMonth
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Acts as the listener for its own views, dialogs and API calls, and receives payment results from
 * both the Razorpay and WLCheckout SDKs.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private val TAG = this::class.java.simpleName
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private lateinit var boardingPoint: Stage
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage
    private var passengerList: List<Seats> = mutableListOf()
    private var passengerListReturn: List<Seats> = mutableListOf()
    private lateinit var seatDetails: SeatDetails
    private var contactDetails: Contacts? = null
    private var boardingAt: String? = null
    private var boardingAtReturn: String? = null
    private var dropOff: String? = null
    private var dropOffReturn: String? = null
    private var seats: String? = null
    private var seatsReturn: String? = null
    private var isRoundTrip: String? = null
    private var isWakeupOn = false
    private var returnResId: String? = null
    private var isWalletBooking: String? = null
    private var isWhatsappEnabled = false
    private var authToken: String? = ""
    private var gstId: String? = null
    private var gstName: String? = null
    private var appliedCouponList: MutableList<AppliedCoupon> = mutableListOf()
    private var phoneNumber: String? = null
    private var journeyDate: String = ""
    private var journeyDateReturn: String = ""
    private var returnDate: String = ""
    private var isBima: String? = null
    private var couponDetails: MutableList<CouponDetails> = mutableListOf()
    private var source: String? = null
    private var destination: String? = null
    private lateinit var paymentOptionList: List<PayGayType>
    private var payCharges: List<PayGayType>? = null
    private var virtualBanksList: List<rb_virtual_banks> = mutableListOf()
    private var imgUrl:String?=null

    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.review_booking)
        findViewById<ImageView>(R.id.toolbar_image_back).setOnClickListener { onBackPressed() }
        firebaseLogEvent(
            this,
            "payment_details",
            "payment_details",
            "payment details page"
        )
        // The response listener is registered before preloading so WLCheckout results are
        // delivered to this activity.
        WLCheckoutActivity.Init.setPaymentResponseListener(this)
        WLCheckoutActivity.preloadData(applicationContext)
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            // hasExtra only proves the key exists; an extra stored as null still throws here
            // because of the !!.
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        }
        if (intent.hasExtra(getString(R.string.IS_WAKEUP_ON))) {
            isWakeupOn = intent.getBooleanExtra(getString(R.string.IS_WAKEUP_ON), false)
        }
        if (intent.hasExtra(getString(R.string.SEAT_DETAILS))) {
            // Requires SEAT_DETAILS to hold a SeatDetails with non-null contacts; either a wrong
            // type or missing contacts throws.
            seatDetails = intent.getSerializableExtra(getString(R.string.SEAT_DETAILS)) as SeatDetails
            contactDetails = seatDetails.contacts!!
            // seats holds the seat count as text, e.g. three seats give "3"; it stays null for a
            // null or empty list.
            seatDetails.seats?.let {
                if (it.isNotEmpty())
                    seats = seatDetails.seats!!.size.toString()
            }
            seatDetails.seatsReturn?.let {
                if (it.isNotEmpty())
                    seatsReturn = seatDetails.seatsReturn!!.size.toString()
            }
        }
        // The null check keeps the !! from throwing when the key is present with a null value.
        if (intent.hasExtra("gst_id") && intent.getStringExtra("gst_id") != null)
            gstId = intent.getStringExtra("gst_id")!!
        if (intent.hasExtra("gst_name") && intent.getStringExtra("gst_name") != null)
            gstName = intent.getStringExtra("gst_name")!!
        if (intent.hasExtra(getString(R.string.IS_WHATSAPP_ENABLED))) {
            isWhatsappEnabled = intent.getBooleanExtra(getString(R.string.IS_WHATSAPP_ENABLED), false)
        }
        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()
        // A failure here is only logged, leaving boardingAt or dropOff null.
        try {
            if (boardingPoint.id != null) {
                boardingAt = boardingPoint.id!!
            }
            if (dropOffPoint.id != null) {
                dropOff = dropOffPoint.id!!
            }
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
        // With BP/DP fares allowed, the stored preference values replace the stage ids above; a
        // missing preference throws because of the !!.
        if (AppData.isAllowBpDpFare) {
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }
        // Kept as the text "true" or "false", not a Boolean.
        isBima = AppData.isBimaEnabled.toString()
        cancelProtectLayout()
        getPrefData()
        val paymentPageBannerURL = getPaymentPageBannerURL()
        if (!paymentPageBannerURL.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.paymentPageBanner).visible()
        Glide.with(this)
            .load(paymentPageBannerURL)
            .into(findViewById(R.id.paymentPageBanner))
        }else{
            findViewById<ImageView>(R.id.paymentPageBanner).gone()
        }

        findViewById<AppCompatTextView>(R.id.busNameTV).text = schedules.number
        findViewById<AppCompatTextView>(R.id.busTypeTV).text = schedules.busType
        // journeyDate is parsed with the pattern "EEE, dd MMMM yyyy", so it must already be in
        // that form.
        findViewById<AppCompatTextView>(R.id.dayOfMonthTV).text = getDayOfMonth(journeyDate,
            "EEE, dd MMMM yyyy")
        findViewById<AppCompatTextView>(R.id.monthTV).text = getMonthInEnglish(journeyDate,
            "EEE, dd MMMM yyyy")
        // The three-letter code needs an origin of at least three characters; a null origin just
        // leaves the text null.
        findViewById<TextView>(R.id.sourceCodeTV).text = schedules.origin?.substring(0, 3)
        findViewById<TextView>(R.id.destinationCodeTV).text =
            schedules.destination?.substring(0, 3)
        findViewById<TextView>(R.id.sourceTV).text = schedules.origin
        findViewById<TextView>(R.id.destinationTV).text = schedules.destination
        findViewById<TextView>(R.id.tvDuration).text =
            schedules.duration.toString()
        setPassengerAdapter()
        // Both lists must be non-empty, since get(0) is called on them once they are non-null.
        if (schedules.boardingPointDetails!=null && schedules.dropOffDetails!=null) {
            findViewById<AppCompatTextView>(R.id.pickupValueTV).text= schedules.boardingPointDetails?.get(0)?.name
            findViewById<AppCompatTextView>(R.id.dropUpValueTV).text= schedules.dropOffDetails?.get(0)?.name
            findViewById<AppCompatTextView>(R.id.pickupMapTV).text= schedules.boardingPointDetails?.get(0)?.address
            findViewById<AppCompatTextView>(R.id.dropUpMapTV).text= schedules.dropOffDetails?.get(0)?.address
        }
        findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
        findViewById<TextView>(R.id.text_dest).text = (schedules.destination ?: destination).toString()
        findViewById<TextView>(R.id.text_source).text = (schedules.origin ?: source).toString()
       if (AppData.isRoundTrip && returnDate.isNotEmpty()){
        findViewById<TextView>(R.id.tvDeptTime_r).text =
            ModelPreferencesManager.getString("pref departure time return")
        findViewById<TextView>(R.id.tvArrivalTime_r).text =
            ModelPreferencesManager.getString("pref arrival time return")
       }
        findViewById<TextView>(R.id.tvDeptTime).text =
            ModelPreferencesManager.getString("pref departure time")
        findViewById<TextView>(R.id.arrivalTime).text =
            ModelPreferencesManager.getString("pref arrival time")
        findViewById<TextView>(R.id.bus_name).text = schedules.number
        findViewById<TextView>(R.id.bus_type).text = schedules.busType
        findViewById<TextView>(R.id.boarding).text = boardingPoint.name
        findViewById<TextView>(R.id.dropping).text = dropOffPoint.name
        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)
        // When cash coupons can be validated by phone, the email field is labelled to accept
        // either one.
        if (AppData.allowCashCouponValidationWithPhoneNumber) {
            findViewById<TextInputLayout>(R.id.textInputEmail).hint =
                getString(R.string.emailOrPhoneNumber)
        }
        try {
            // Both dates must be present; if getServerDateFormat yields null, that field shows the
            // empty string resource.
            if (AppData.bpDate!=""&&AppData.dpDate!="") {
                val bpDateTime = getServerDateFormat(
                    AppData.bpDate)?.let {
                    inputFormatToEDMMMY(
                        AppData.bpDate,
                        it
                    )
                }
                val dpDateTime = getServerDateFormat(
                    AppData.dpDate)?.let {
                    inputFormatToEDMMMY(
                        AppData.dpDate,
                        it
                    )
                }
                findViewById<TextView>(R.id.tvDateTime).text = bpDateTime ?: getString(
                    R.string.empty
                )
                findViewById<TextView>(R.id.tvDateTime2).text = dpDateTime ?: getString(
                    R.string.empty
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.tvDuration).text = schedules.duration
        clickListener()
        setPaymentAdapter()
        setPassengerAdapter()
        setPassengerData(
            findViewById(R.id.layout_passenger_name_view),
            passengerList
        )
        // Underline and primary colour span the whole terms text, from index 0 to its length.
        val spannableString = SpannableString(findViewById<TextView>(R.id.tvTermsAndCondition).text.toString())
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary), ), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        findViewById<TextView>(R.id.tvTermsAndCondition).text=spannableString
        // Unchecking drops every applied coupon and fetches the fare breakup again so the total no
        // longer includes them; when offline only a toast is shown, and the coupon lists stay
        // cleared.
        findViewById<CheckBox>(R.id.chkCoupon).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
            } else {
                appliedCouponList.clear()
                couponDetails.clear()
                findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                findViewById<LinearLayout>(R.id.layout_applied_coupon).gone()
                if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(this)
            }
        }
        findViewById<CheckBox>(R.id.chkPnr).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layout_chk_pnr).visible()
            } else {
                findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                findViewById<LinearLayout>(R.id.layout_applied_pnr).gone()
            }
        }

        // An empty token means no signed-in user: coupons are offered and the payment option
        // chooser appears only when more than one option exists.
        if (authToken!!.isEmpty()){
            findViewById<LinearLayout>(R.id.layout_coupon).visible()
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            if(paymentOptionList.size >1 ) {
                findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            } else{ findViewById<LinearLayout>(R.id.layout_payment_option).gone()}
        }else{
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
            checkBimaEnableCase()
        }

        if (authToken!!.isNotEmpty() && AppData.isWalletBooking){
                findViewById<LinearLayout>(R.id.layout_payment_method).visible()
                setPaymentMethodAdapter()
        }else{
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            if(paymentOptionList.size >1) {
                findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            } else{ findViewById<LinearLayout>(R.id.layout_payment_option).gone()}
        }

        // isRoundTrip is set to "true" or "false" here. schedulesReturn and the return stages are
        // lateinit and only assigned inside this branch, so one-way code must not read them.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_returnJ).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_busDetailsReturn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_passengerReturn).visibility = View.VISIBLE
            isRoundTrip = "true"
            findViewById<LinearLayout>(R.id.layout_trip_details_return).visible()
            schedulesReturn = getScheduleReturn()
            findViewById<TextView>(R.id.text_source_r).text = schedulesReturn.origin
            findViewById<TextView>(R.id.text_dest_r).text = schedulesReturn.destination
            findViewById<TextView>(R.id.tvArrivalTime_r).text = schedulesReturn.arrTime
            findViewById<TextView>(R.id.tvDeptTime_r).text = schedulesReturn.depTime
            findViewById<TextView>(R.id.tvDuration_r).text = schedulesReturn.duration
            try {
                if (AppData.bpDateR!="" && AppData.dpDateR!="") {
                    val bpDateTimeReturn = getServerDateFormat(
                        AppData.bpDateR)?.let {
                        inputFormatToEDMMMY(
                            AppData.bpDateR,
                            it
                        )
                    }
                    val dpDateTimeReturn = getServerDateFormat(
                        AppData.dpDateR)?.let {
                        inputFormatToEDMMMY(
                            AppData.dpDateR,
                            it
                        )
                    }
                    findViewById<TextView>(R.id.tvDateTime_r).text = bpDateTimeReturn ?: getString(
                        R.string.empty
                    )
                    findViewById<TextView>(R.id.tvDateTime2_r).text = dpDateTimeReturn ?: getString(
                        R.string.empty
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The fallbacks are crossed because the return leg runs from the outbound destination
            // back to the source.
            findViewById<TextView>(R.id.tvSourceDestReturn).text =
                StringBuilder().append(schedulesReturn.origin ?: destination)
                    .append(" - ").append(schedulesReturn.destination ?: source)
                    .toString()
            findViewById<TextView>(R.id.tvDeptTimeReturn).text = schedulesReturn.depTime
            findViewById<TextView>(R.id.tvArrivalTimeReturn).text = schedulesReturn.arrTime
            findViewById<TextView>(R.id.tvDateTimeReturn).text = journeyDateReturn
            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()
            // Unlike the outbound ids, these are not guarded, so a return stage without an id
            // throws.
            boardingAtReturn = boardingPointReturn.id!!
            dropOffReturn = dropOffPointReturn.id!!
            findViewById<TextView>(R.id.bus_name_return).text = schedulesReturn.number
            findViewById<TextView>(R.id.bus_type_return).text = schedulesReturn.busType
            findViewById<TextView>(R.id.boarding_return).text = boardingPointReturn.name
            findViewById<TextView>(R.id.dropping_return).text = dropOffPointReturn.name
            setPassengerAdapterReturn()
            passengerListReturn.let {
                setPassengerData(
                    findViewById(R.id.layout_passenger_name_view_return),
                    it
                )
            }
            Log.d(TAG, "returnResId " + returnResId + " boardingAtReturn " + boardingAtReturn)

            findViewById<ConstraintLayout>(R.id.returnCL).visible()
            findViewById<AppCompatTextView>(R.id.busNameReturnTV).text = schedulesReturn.number
            findViewById<AppCompatTextView>(R.id.busTypeReturnTV).text = schedulesReturn.busType
            findViewById<AppCompatTextView>(R.id.dayOfMonthReturnTV).text = getDayOfMonth(journeyDateReturn,
                "EEE, dd MMMM yyyy")
            findViewById<AppCompatTextView>(R.id.monthReturnTV).text = getMonthInEnglish(journeyDateReturn,
                "EEE, dd MMMM yyyy")
            // Same three-character requirement as the outbound codes.
            findViewById<TextView>(R.id.sourceCodeReturnTV).text = schedulesReturn.origin?.substring(0, 3)
            findViewById<TextView>(R.id.destinationCodeReturnTV).text =
                schedulesReturn.destination?.substring(0, 3)
            findViewById<TextView>(R.id.sourceReturnTV).text = schedulesReturn.origin
            findViewById<TextView>(R.id.destinationReturnTV).text = schedulesReturn.destination
            findViewById<TextView>(R.id.tvDurationReturn).text =
                schedulesReturn.duration.toString()
            setPassengerAdapterReturn()
            // Only the name is shown for the return leg; the lists must be non-empty, as get(0) is
            // used.
            if (schedulesReturn.boardingPointDetails!=null && schedulesReturn.dropOffDetails!=null) {
                findViewById<AppCompatTextView>(R.id.pickupValueReturnTV).text= schedulesReturn.boardingPointDetails?.get(0)?.name
                findViewById<AppCompatTextView>(R.id.dropUpValueReturnTV).text= schedulesReturn.dropOffDetails?.get(0)?.name
            }
        } else {
            isRoundTrip = "false"
            findViewById<LinearLayout>(R.id.layout_trip_details_return).gone()
        }
        payCharges = getPgCharges()
        if(ModelPreferencesManager.virtualPayment==true){
            findViewById<LinearLayout>(R.id.layout_virtual_payment_option).visible()
        }
        // Only the first virtual bank's image is used.
        if(virtualBanksList.size > 0){
            imgUrl = virtualBanksList.get(0).imageUrl.toString()
        }
        val payment_types = AppData.payment_types
        if (payment_types != null) {
            // With "Rb Pass" among the payment types, the chooser stays hidden unless there are at
            // least two options.
            if(payment_types.contains("Rb Pass")){
                if(paymentOptionList.size <= 1) {
                    findViewById<LinearLayout>(R.id.layout_payment_option).gone()
                }
            }
        }

    }
}
