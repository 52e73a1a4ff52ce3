package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * One activity receives API results, dialog button callbacks and the results from both payment
 * SDKs, so callbacks are told apart by URL or dialog state rather than by separate listeners.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    /**
     * Kept in step with couponDetails: every successful validation appends to both.
     */
    private var appliedCouponList : MutableList<AppliedCoupon> = ArrayList()
    private lateinit var appliedCouponAdapter : AppliedCouponAdapter
    private lateinit var htmlBody: String
    private var pnrNumber: String = ""
    private var fareBreakupUrl: String? = null
    private var bookTicketUrl: String? = null
    private var payGayUrl: String? = null
    private var roundTripUrl: String? = null
    private lateinit var dialogType: String
    private var dialog: AlertDialog? = null
    private var previousPnrUrl: String? = null
    private lateinit var offerCoupon: String
    private var dealsUrl: String? = null
    private var offerCouponList : List<OfferCoupon>? = null
    private var promoCouponList : List<PromotionCoupon>? = null
    private var smartMilesList : List<SmartMile>? = null
    private var walletBalanceUrl: String? = null
    private lateinit var dealForReservation: DealForReservation
    /**
     * Holds transactional plus promotional balance when the promotional wallet is on, and only the
     * transactional balance otherwise.
     */
    private var walletBalance: Double = 0.0
    private var phonepeStatusUrl: String? = null
    private var couponUrl: String? = null
    private var couponCode: String = ""
    private var email: String = ""
    private var key: String? = null
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    private var payMethodId: String? = null
    private var couponOtpUrl: String? = null
    private var customerBalanceUrl: String? = null
    private lateinit var alertBuilder: AlertDialog
    /**
     * Stays 0.0 until a fare breakup sets it. At 0.0, a booking response without a payment step
     * counts as a completed booking.
     */
    private var totalPayableFare: Double = 0.0
    private var orderId: String = ""
    private lateinit var boardingDestination: String
    private lateinit var ticketDetailsModel: TicketDetailsModel

    // Handles each API response according to the request URL it belongs to.
    override fun success(url: String, response: Any) {
        // Each branch compares the URL against a stored request URL. They are separate ifs, not
        // else-ifs, so if two stored URLs were equal, both branches would run. A stored URL that
        // is still null never matches.
        if (url == customerBalanceUrl) {

            try {

                // A response of another type throws here and is silently caught, so the balance
                // sheet is not shown.
                val wallet = response as Wallet

                if (wallet.body != null) {
                    // The sheet and the fare-breakup refresh both happen only when a transactional
                    // balance is present.
                    if (wallet.body!!.balance != null) {
                        val view = layoutInflater.inflate(R.layout.dialog_promotional_wallet, null)
                        val dialog = BottomSheetDialog(this)
                        dialog.setContentView(view)
                        if (AppData.isPromotionalWallet) {
                            visible(view.findViewById<TextView>(R.id.tvPromotionalBalance))
                            visible(view.findViewById<LinearLayout>(R.id.layoutPromotionalBalance))
                            (view.findViewById<TextView>(R.id.tvPromotionalBalance)).text = (getString(R.string.promotionalcolon)
                                    + wallet.body!!.promotonalBalance + "\n" + getString(R.string.money_earned_from_cashback_and_coupons))
                        } else {
                            gone(view.findViewById<LinearLayout>(R.id.layoutPromotionalBalance))
                        }
                        (view.findViewById<TextView>(R.id.tvBalance)).text = (getString(R.string.transactional) +
                                wallet.body!!.balance +"\n" + getString(R.string.money_added_by_you_in_wallet))
                        view.findViewById<TextView>(R.id.tvClose).setOnClickListener{
                            dialog.dismiss()
                        }
                        val appColorResponse = ModelPreferencesManager.getAppColorResponse()

                        if (appColorResponse!=null){
                            val buttonColor = appColorResponse.iconsAndButtonsColor
                            val textColor = appColorResponse.textTitleColor
                            changeColorCode(buttonColor, view.findViewById<TextView>(R.id.tvClose), 10, textColor)
                            view.findViewById<ImageView>(R.id.imgBalance).setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                            view.findViewById<ImageView>(R.id.imgPromotionalBalance).setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                        }
                        dialog.show()


                        // The fare breakup is requested again after showing the balances, so
                        // payable amounts reflect the wallet.
                        if (com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable(this)) {
                            fareBreakupApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
        if (url == phonepeStatusUrl)
        {
            try {
                var phonepeStatus : PhonepeStatus = response as PhonepeStatus
                // Any status other than these three is ignored with no message to the user.
                when(phonepeStatus.code)
                {
                    "PAYMENT_SUCCESS"-> {
                        getSuccessPopup()
                    }

                    "PAYMENT_ERROR"-> {
                        toast(this , baseContext.getString(R.string.payment_failed_please_try_again))
                    }
                    "PAYMENT_DECLINED"-> {
                        toast(this ,baseContext.getString(R.string.payment_declined))
                    }
                }

            }catch (e: Exception){

            }

        }
        if (url == walletBalanceUrl) {
            try {

                var wallet: Wallet = response as Wallet
                val df = DecimalFormat("0.00")
                if (AppData.isPromotionalWallet) {
                    // Null halves count as zero. For example, promotional 50.0 plus balance 120.5
                    // gives 170.5.
                    walletBalance = (wallet.body?.promotonalBalance ?: 0.0) + (wallet.body?.balance ?: 0.0)
                } else
                    walletBalance = wallet.body?.balance ?: 0.0
                // The payment method list is rebuilt after walletBalance changes, so it shows the
                // new total.
                setPaymentMethodAdpater()
            } catch (e: Exception) {

            }
        }
        if (url == fareBreakupUrl) {

            try {
                fareBreakupResponse(response as FareBreakupModel)
            } catch (e: Exception) {
            }
        }
        if (url == bookTicketUrl) {
            // Any dialog still showing is cancelled before the booking result may assign a new one
            // to the same field.
            dialog?.let {
                if (it.isShowing)
                    it.cancel()
            }

            try {
                val jsonObject: JsonObject = response as JsonObject
                val mJSONObject: Any

                // The order of these checks matters. A response carrying "message" is treated as a
                // failure even if it also has passenger_details or order_id.
                if (jsonObject.has("message")) {
                    // "Failed" is the marker that the payGayUrl branch checks before opening the
                    // gateway.
                    htmlBody = "Failed"
                    if (jsonObject.has("code")) {

                        // toString on a JsonElement keeps quotes around strings, so this matches
                        // only when code arrives as the JSON number 443. A string "443" would
                        // become "\"443\"" and fall to the else branch.
                        val errorCode = jsonObject.get("code").toString()
                        // Code 443 offers a choice between paying online and adding money. This
                        // activity receives the button callbacks.
                        if (errorCode == "443") {

                            dialogType = getString(R.string.ERROR_BOOKING)
                            dialog = DialogUtils.alertFunction(
                                this@PaymentDetailsActivity,
                                "Wallet Booking", jsonObject.get("message").toString().replace("\"", ""),
                                "PAY ONLINE",
                                "ADD MONEY",
                                this
                            )
                        } else {
                              try {
                                // payMethodId "1", "2" and "3" map to the online, phone and wallet
                                // booking analytics events. Any other value logs nothing.
                                payMethodId?.let {
                                    if (payMethodId == "1") {

                                        updateFirebase("bookonline", "bookOnlineFailure",this)
                                    }
                                }
                                payMethodId?.let { if (payMethodId == "2") {
                                    //booking failed
                                    updateFirebase("phonebooking", "phoneBookingFailure",this)
                                } }
                                payMethodId?.let { if (payMethodId == "3") {
                                    //booking failed
                                    updateFirebase("walletbooking", "walletBookingFailure",this)
                                } }

                                // Quotes are stripped because toString of a JSON string keeps its
                                // surrounding quotes.
                                com.pelvemex.mba.tsoperator.util.extentions.toast(
                                    this,
                                    jsonObject.get("message").toString().replace("\"", "")
                                )
                            } catch (e: Exception) {

                                Log.d(TAG, "exceptionMessage " + e.message)
                            }

                        }

                    }
                } else if (jsonObject.has("order_id") && jsonObject.has("merchant_id") && jsonObject.has("pnr_number") && jsonObject.has("is_razorpay_payment") == true) {
                    orderId =
                        jsonObject.get("order_id").asString.trim()
                    // email_id, phone_no and amount are read without has() checks. If one is
                    // missing, get returns null, the call throws, and the outer catch only logs,
                    // so Razorpay is never opened.
                    val merchantId = jsonObject.get("merchant_id").asString
                    val pnrNumber = jsonObject.get("pnr_number").asString
                    val razorpayPayment = jsonObject.get("is_razorpay_payment").asString
                    val merchantKey = decryptMerchantId(merchantId)
                    val customerEmail = jsonObject.get("email_id").asString
                    val customerContactNumber = jsonObject.get("phone_no").asString
                    var razorpayTotalAmount = jsonObject.get("amount").asString
                    // Guards against an empty value and against the literal text "null".
                    if (orderId.isNotEmpty() && orderId != "null") {
                        if (merchantKey.isNotEmpty() && merchantKey != "null") {
                            // Razorpay opens only when all three values are usable and
                            // is_razorpay_payment reads "true" in any case. Otherwise nothing is
                            // shown.
                            if (pnrNumber.isNotEmpty() && pnrNumber != "null" && razorpayPayment.equals("true", ignoreCase = true)) {
                                // The local pnrNumber shadows the field. The field is updated only
                                // when the payment is actually launched.
                                this.pnrNumber = pnrNumber
                                // The amount is passed on exactly as the string the server sent.
                                razorPayPayment(merchantKey, AppData.operatorName, "Ticket Booking", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png", "#3399cc", "INR", orderId, razorpayTotalAmount, customerEmail, customerContactNumber)
                            }
                        }
                    }
                } else if (jsonObject.has("passenger_details")) {

                    htmlBody = jsonObject.toString()
                    // ticket_number becomes the PNR with its quotes removed.
                    if (jsonObject.has("ticket_number")) this.pnrNumber = jsonObject.get("ticket_number").toString()
                        .replace("\"", "")
                    val fromServe = if (jsonObject.has("origin")) jsonObject.get("origin")
                        .toString() else ""
                    val toServe =
                        if (jsonObject.has("destination")) jsonObject.get("destination")
                            .toString() else ""
                    // A missing origin or destination leaves that side empty. For example, a
                    // missing origin with destination X gives " - X".
                    boardingDestination = "$fromServe - $toServe"

                    // The whole response is parsed a second time into the typed ticket model.
                    mJSONObject = Gson().fromJson(jsonObject.toString(), object : TypeToken<TicketDetailsModel>() {}.type)
                    ticketDetailsModel = mJSONObject as TicketDetailsModel

                    if (payMethodId == "1") {

                        updateFirebase("bookonline", "bookOnlineSuccess",this)
                        firebaseLogEvent(this, "payment_details", "payment_success", "book online payment success")
                    }else  if (payMethodId == "2") {

                        updateFirebase("phonebooking", "phoneBookingSuccess",this)
                        firebaseLogEvent(this, "payment_details", "payment_success", "phone booking payment success")
                    }else  if (payMethodId == "3") {

                        updateFirebase("walletbooking", "walletBookingSuccess",this)
                        firebaseLogEvent(this, "payment_details", "payment_success", "wallet booking payment success")
                    }

                    // Called only after ticketDetailsModel, boardingDestination and pnrNumber have
                    // all been set from this response.
                    showTicketBookedDialog()
                } else if (jsonObject.has("is_techprocess3_payment")) {
                    var isTechPayment: Boolean =
                        jsonObject.get("is_techprocess3_payment").asBoolean
                    // TechProcess is opened only when the flag is true. A false flag does nothing.
                    if (isTechPayment) openTechProcess3GateWay(jsonObject)
                }
                else if (jsonObject.has("salt")) {
                    // pnr_number is required on the PhonePe path. If it is missing, this throws
                    // and the outer catch only logs.
                    this.pnrNumber = jsonObject.get("pnr_number").asString
                    initPhonePe(jsonObject)
                }
                else {
                    // The saved URL is what lets the later gateway HTML response be matched by the
                    // payGayUrl branch.
                    if (jsonObject.has("pay_gay_url")) {
                        payGayUrl = jsonObject.get("pay_gay_url").toString().replace("\"", "")
                    }
                    try {
                        if (jsonObject.has("pnr_number")) pnrNumber =
                            jsonObject.get("pnr_number").toString().replace("\"", "")
                    }
                    catch (e: Exception) {

                        e.printStackTrace()
                    }

                    // A payable fare of 0.0 means no payment step is needed, so the booking is
                    // reported as successful directly. Any other amount goes on to the payment
                    // API.
                    if (totalPayableFare == 0.0) {
                        if (jsonObject.has("pnr_number")) pnrNumber =
                            jsonObject.get("pnr_number").toString().replace("\"", "")

                        if (payMethodId == "1") {

                            updateFirebase("bookonline", "bookOnlineSuccess",this)
                            firebaseLogEvent(this, "payment_details", "payment_success", "book online payment success")
                        }else  if (payMethodId == "2") {

                            updateFirebase("phonebooking", "phoneBookingSuccess",this)
                            firebaseLogEvent(this, "payment_details", "payment_success", "phone booking payment success")
                        }else  if (payMethodId == "3") {

                            updateFirebase("walletbooking", "walletBookingSuccess",this)
                            firebaseLogEvent(this, "payment_details", "payment_success", "wallet booking payment success")
                        }

                        showTicketBookedDialog()
                    } else {
                        if (isNetworkAvailable(this)) paymentApi(jsonObject)
                        else noNetworkToast(this)
                    }
                }
            } catch (e: Exception) {

                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        if (url == payGayUrl) {

            try {

                // The raw response text is taken as the gateway HTML.
                htmlBody = response.toString()

                if (htmlBody != "Failed") {
                         // Clears the add-money flag so this gateway launch is treated as a ticket
                         // payment.
                         AppData.isAddMoney = false
                         // This assigns the activity's own intent property (setIntent), so later
                         // getIntent calls in this activity return the gateway intent.
                         intent = Intent(this,PaymentGatewayActivity::class.java)
                         var htmlResponse: HtmlResponse = HtmlResponse()
                         htmlResponse.htmlBody = htmlBody
                         intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
                         intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                         startActivity(intent)

               }
            } catch (e: Exception) {

            }
        }
        if (url == previousPnrUrl) {
            try {
                val jsonObject = response as JsonObject
                // asInt throws on a non-numeric code, and the outer catch only logs.
                if (jsonObject.has("code") && jsonObject.get("code").asInt == 404) {
                    // If the message key is missing, get returns null and this throws. The outer
                    // catch then only logs, so no toast appears.
                    if (jsonObject.has("code") && jsonObject.get("message").toString().isNotEmpty()) {

                        com.pelvemex.mba.tsoperator.util.extentions.toast(
                            this,
                            jsonObject.get("message").toString().replace("\"", "")
                        )
                    }
                } else {
                    if (jsonObject.has("previous_pnr_number")) {

                            val previousPnrNumber: JsonElement = jsonObject.get("previous_pnr_number")
                            findViewById<TextView>(R.id.tvPnrNumber).text = "PNR- " + previousPnrNumber.toString().replace("\"", "")
                        }

                    if (jsonObject.has("pnr_discount_amount")) {

                        val discountAmount: JsonElement = jsonObject.get("pnr_discount_amount")
                        // The amount is not stripped of quotes. A numeric value such as 50 shows
                        // as the currency type followed by " 50".
                        findViewById<TextView>(R.id.tvPnrDiscount).text = AppData.currencyType + " " + discountAmount
                    }
                    // Swaps the PNR entry layout for the applied-PNR layout, then recomputes the
                    // fare with the discount.
                    gone(findViewById<LinearLayout>(R.id.layout_chk_pnr))
                    visible(findViewById<LinearLayout>(R.id.layout_applied_pnr))
                    if (isNetworkAvailable(this)) {

                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            } catch (e: Exception) {

                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        if (url == dealsUrl) {
            try {
                dealForReservation = response as DealForReservation
                // Only the first reservation entry is used. A null details on it throws at the !!
                // and is caught.
                if (!dealForReservation.resIdDetails.isNullOrEmpty()) {
                    // A null details field throws at the !!; the outer catch discards the error,
                    // so no offers are shown.
                    val details = dealForReservation.resIdDetails[0].details!!
                    if (details.offerCoupon != null) {
                        // A null list in this response leaves the previous list unchanged instead
                        // of clearing it.
                        offerCouponList = details.offerCoupon ?: ArrayList()
                    }
                    if (details.promotionCoupons != null) {
                        promoCouponList = details.promotionCoupons ?: ArrayList()
                    }
                    if (details.smartMiles != null) {
                        smartMilesList = details.smartMiles ?: ArrayList()
                    }

                    // The e-ticket discount is offered only when the response gives a deal type.
                    if (dealForReservation.eTicketDiscount?.dealType != null) {
                        getUseETicket()
                    }
                    setOffersAdapter()
                }

            } catch (e: Exception) {

            }
        }
        if (url == couponUrl) {
            try {

                var validateCoupon: ValidateCouponModel = response as ValidateCouponModel
                var code = validateCoupon.code
                // innerCode stays 0 when result is null, so success needs both the outer code and
                // the first result's code to be 200. An empty result list throws at get(0) and is
                // caught.
                var innerCode: Int? = 0
                var message: String? = ""
                if (validateCoupon.result != null) {
                    code = validateCoupon.code
                    innerCode = validateCoupon.result?.get(0)?.code
                }
                if (code == 200 && innerCode == 200) {
                    // The coupon field is cleared and entry hidden, leaving the option to add
                    // another coupon.
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    gone(findViewById<LinearLayout>(R.id.layout_cash_coupon))
                    visible(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
                    val couponAmount = validateCoupon.result?.get(0)?.couponAmount
                    val couponDetail = CouponDetails()
                    // Uses the couponCode and email fields as they stand now, which should be the
                    // values sent with the validation request.
                    couponDetail.couponCode = couponCode
                    couponDetail.email = email
                    // couponDetails and appliedCouponList grow together. The same code applied
                    // twice is not filtered out here.
                    couponDetails.add(couponDetail)
                    visible(findViewById<LinearLayout>(R.id.layout_applied_coupon))
                    setAppliedCouponAdapter()
                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = couponAmount.toString()
                    appliedCoupon.couponCode = couponCode
                    // With phone validation on, the email field may hold a phone number or an
                    // email address. A value matching neither leaves both unset on the applied
                    // coupon.
                    if (!AppData.allowCashCouponValidationWithPhoneNumber) {

                        appliedCoupon.email = email
                    }
                    else {
                        if (android.util.Patterns.PHONE.matcher(email).matches())
                            appliedCoupon.phoneNumber = email
                        else if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
                            appliedCoupon.email = email
                    }
                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)

                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                } else {
                    if (AppData.isCouponValidateWithOtp) {
                        // Without a 200 outer code, the server message is shown instead of asking
                        // for an OTP.
                        if (code == 200 && code != null) {
                            val phoneNumber = validateCoupon.result?.get(0)?.mobile

                            // The key from the first result is kept for the OTP verification
                            // request. If it is missing, the !! throws and no OTP dialog is shown.
                            key = validateCoupon.result?.get(0)?.key!!
                            DialogUtils.customMultipleButtonDialog(this,
                                getString(R.string.otpVerification),
                                "${getString(R.string.otpMessage)} $phoneNumber",
                                getString(R.string.enterOtp), getString(R.string.cancel),
                                getString(R.string.resendOtp), getString(R.string.submit), this)
                        } else {
                            message = validateCoupon.message
                            // A null message throws at the !!, so no toast appears and the outer
                            // catch only logs.
                            toast(this, message!!)
                        }
                    }
                    else {
                        message = validateCoupon.message
                        toast(this, message!!)
                    }
                }

            } catch (e: Exception) {

                Log.d(TAG, "exceptionMsg " + e.message)
            }
        }
        if (url == roundTripUrl) {
            try {
                val jsonObject = response as JsonObject
                val mJSONObject: Any

                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    toast(this, jsonObject.get("message").toString())
                } else if (jsonObject.has("passenger_details")) {
                    htmlBody = jsonObject.toString()
                    val fromServe = if (jsonObject.has("origin")) jsonObject.get("origin")
                        .toString() else ""
                    val toServe =
                        if (jsonObject.has("destination")) jsonObject.get("destination")
                            .toString() else ""
                    if (jsonObject.has("round_trip_number")) {
                        // On round trips, round_trip_number serves as the PNR.
                        pnrNumber = jsonObject.get("round_trip_number").toString()
                            .replace("\"", "")
                    }
                    boardingDestination = "$fromServe - $toServe"

                    mJSONObject = Gson().fromJson(jsonObject.toString(), object : TypeToken<TicketDetailsModel>() {}.type)
                    ticketDetailsModel = mJSONObject as TicketDetailsModel
                    firebaseLogEvent(this, "payment_details", "payment_success", "payment success")
                    showTicketBookedDialog()
                } else if (jsonObject.has("order_id") && jsonObject.has("merchant_id") && jsonObject.has(
                        "pnr_number"
                    ) && jsonObject.has("is_razorpay_payment")
                ) {
                    // Unlike the one-way branch, order_id is not trimmed here.
                    orderId =
                        jsonObject.get("order_id").asString


                    val merchantId = jsonObject.get("merchant_id").asString
                    val pnrNumber = jsonObject.get("pnr_number").asString
                    val razorpayPayment = jsonObject.get("is_razorpay_payment").asString
                    val merchantKey = decryptMerchantId(merchantId)
                    val customerEmail = jsonObject.get("email_id").asString
                    val customerContactNumber = jsonObject.get("phone_no").asString
                    var razorpayTotalAmount = jsonObject.get("amount").asString

                    if (orderId.isNotEmpty() && orderId != "null") {
                        if (merchantKey.isNotEmpty() && merchantKey != "null") {
                            if (pnrNumber.isNotEmpty() && pnrNumber != "null" && razorpayPayment.equals(
                                    "true",
                                    ignoreCase = true
                                )
                            ) {
                                this.pnrNumber = pnrNumber
                                razorPayPayment(
                                    merchantKey,
                                    AppData.operatorName,
                                    "Ticket Booking",
                                    "https://s3.amazonaws.com/rzp-mobile/images/rzp.png",
                                    "#3399cc",
                                    "INR",
                                    orderId,
                                    razorpayTotalAmount,
                                    customerEmail,
                                    customerContactNumber
                                )
                            }
                        }
                    }
                } else if (jsonObject.has("is_techprocess3_payment")) {
                    var isTechPayment = jsonObject.get("is_techprocess3_payment").asBoolean
                    if (isTechPayment) openTechProcess3GateWay(jsonObject)
                } else {
                    if (jsonObject.has("pay_gay_url")) {
                        payGayUrl = jsonObject.get("pay_gay_url").toString().replace("\"", "")
                    }
                    if (totalPayableFare == 0.0) {
                        // For a zero-fare round trip, the PNR comes from "Order_Id" with a capital
                        // O rather than from pnr_number.
                        if (jsonObject.has("Order_Id")) {
                            pnrNumber = jsonObject.get("Order_Id").toString().replace("\"", "")
                        }
                        firebaseLogEvent(this, "payment_details","payment_success","payment success")
                        showTicketBookedDialog()
                    } else paymentApi(jsonObject)


                }
            } catch (e: Exception) {

                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        if (url == couponOtpUrl) {
            try {
                // Only the first element of the list is read. An empty list throws at index 0, and
                // the outer catch logs it.
                var couponOtpResponse = response as List<*>
                // Success requires code 200 on the first element.
                if ((couponOtpResponse[0] as ValidateCouponOtp).code == 200 && (couponOtpResponse[0] as ValidateCouponOtp).code != null) {
                    // Closes the OTP dialog before the applied-coupon views are updated.
                    alertBuilder.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    // In the OTP path the applied coupon gets no email or phone number, unlike the
                    // direct validation path.
                    visible(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                    val couponAmount = (couponOtpResponse[0] as ValidateCouponOtp).couponAmount
                    val couponDetail = CouponDetails()
                    couponDetail.couponCode = couponCode
                    couponDetail.email = email
                    couponDetails.add(couponDetail)
                    visible(findViewById<LinearLayout>(R.id.layout_applied_coupon))
                    setAppliedCouponAdapter()
                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = couponAmount.toString()
                    appliedCoupon.couponCode = couponCode

                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                    // The fare is recomputed so the new coupon amount is applied.
                    if (isNetworkAvailable(this)) {

                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }

                } else {
                    toast(this, (couponOtpResponse[0] as ValidateCouponOtp).message!!)
                }
            } catch (e: Exception) {

                Log.e(TAG, "exceptionMsg " + e.message)
            }
        }
    }

}
