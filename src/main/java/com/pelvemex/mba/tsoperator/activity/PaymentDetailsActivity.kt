/*
 * Runs the review-and-pay step of a bus booking. It reads the chosen trip, seats, contacts and
 * stops from intent extras, preferences and AppData, and shows them. It keeps a running price by
 * sending the fare breakup request again whenever a coupon, offer, payment method, gateway or
 * cancel-protect choice changes. Every network call goes through ApiRepo.callRetrofit with this
 * activity as the listener, and the request URL kept in a field is what success() uses to tell
 * which call answered. Confirming posts a one-way or round-trip booking, and the reply leads to a
 * ticket sheet, a Razorpay, WLCheckout or PhonePe checkout, or an auto-submitting HTML form for
 * PaymentGatewayActivity. Dialog buttons return through okClick and cancelClick, which branch on
 * the dialogType text set just before each dialog is shown.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PhoneBookingHintAdapter
import com.pelvemex.mba.tsoperator.adapter.PromoCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.common.getRbVirtualBanks1
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import android.widget.ProgressBar
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import retrofit2.Call
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import android.widget.RelativeLayout
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import java.text.SimpleDateFormat
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapterNew
import com.pelvemex.mba.tsoperator.adapter.PromotionalCouponAdapterNew
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import kotlinx.android.synthetic.main.activity_payment_details.*
import android.content.Intent
import androidx.core.view.isGone
import android.app.Activity
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.phonepe.DeviceContext
import com.pelvemex.mba.tsoperator.pojo.phonepe.PaymentInstrument
import com.pelvemex.mba.tsoperator.pojo.service_details.PopupDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder
import com.phonepe.intent.sdk.api.PhonePe
import com.phonepe.intent.sdk.api.PhonePeInitException
import com.razorpay.Checkout
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import kotlin.experimental.and
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import android.util.Patterns
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PrivilegeCardDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.util.common.voucherActivityPojo1
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.text.DecimalFormat
import java.util.ArrayList
import android.text.TextUtils
import com.pelvemex.mba.tsoperator.util.common.passengerDetailsArrayList
import java.net.URLEncoder
import org.json.JSONArray
import retrofit2.converter.scalars.ScalarsConverterFactory
import android.content.Context
import android.util.Base64
import android.view.LayoutInflater
import com.razorpay.PaymentData
import java.io.Serializable
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Callback
import retrofit2.Response

// Payment details screen; holds the booking, coupon and payment state.
// Handles the payment flow: coupon and OTP calls, PhonePe and Razorpay checkout,
// popup dialogs, and the hashing helpers.
/**
 * Implements both the Razorpay and the WLCheckout result listeners, so either payment gateway
 * reports its outcome back to this activity.
 *
 * The activity passes itself to ApiRepo.callRetrofit below, so the fare breakup result comes back
 * through the listener interfaces it implements.
 *
 * Acts as the listener for its own views, dialogs and API calls, and receives payment results from
 * both the Razorpay and WLCheckout SDKs.
 *
 * The screen acts as its own listener for clicks, API results, dialogs and both checkout SDKs'
 * payment results, so every registration below passes this.
 *
 * This screen is the listener for item clicks, dialogs, API results and both payment SDK result
 * callbacks.
 *
 * The screen is the callback target for its adapters, dialogs, Razorpay results and
 * WLCheckoutActivity payment responses.
 *
 * Every click on this screen goes through onClick, which picks the action by view id. The listener
 * interfaces let dialogs, list items, API calls and payment gateways call back into this activity.
 *
 * Screen that validates cash coupons and books the e-ticket, and also receives Razorpay and
 * Worldline checkout results.
 *
 * Screen that builds and sends a round-trip booking; it also implements the click, dialog, API and
 * payment-result listeners declared here.
 *
 * One activity receives API results, dialog button callbacks and the results from both payment
 * SDKs, so callbacks are told apart by URL or dialog state rather than by separate listeners.
 *
 * Payment screen that handles both the Razorpay and the WL checkout results, and the promo coupon,
 * OTP and cancel protect dialogs.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    /**
     * GST id and registration name come from the "gst_id" and "gst_name" extras. They stay empty
     * when those extras are missing, and both booking requests send them unchanged in their
     * passenger GST details.
     */
    private var gstId: String = ""
    private var gstName: String = ""
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    /**
     * Outbound passengers. setPassengerAdapter replaces this list with seatDetails.seats only when
     * that list is non-empty; otherwise it stays empty. Its order is the order in which seat rows
     * go into both booking requests, and bookETicketApi pairs each index with the same index in
     * getSelectedSeats() for the fare.
     */
    private var passengerList: List<Seats> = ArrayList()
    private var passengerListReturn: List<Seats> = ArrayList()
    /**
     * Rows for the fare breakup list. fareBreakupResponse rebuilds it from scratch on every
     * successful reply, and both the inline list and the fare breakup bottom sheet show this same
     * list.
     */
    private var fareBreakupList: MutableList<FareBreakup> = arrayListOf()
    /**
     * Cash coupons the user has validated. It is kept index-aligned with couponDetails: validation
     * appends to both lists, and removing an applied coupon removes the same position from both,
     * so an entry at index i in one matches index i in the other.
     */
    private var appliedCouponList: MutableList<AppliedCoupon> = arrayListOf()
    /**
     * Filled from the SEAT_DETAILS extra in init; the default empty object is used only when that
     * extra is missing. fareBreakupApi reads seat numbers from here rather than from
     * passengerList.
     */
    private var seatDetails: SeatDetails = SeatDetails()
    private var contactDetails: Contacts = Contacts()
    /**
     * Origin and destination ids read by getPrefData from the "pref source id" and "pref dest id"
     * keys. Only the booking calls send them; the fare breakup request uses the separate "copy"
     * keys instead.
     */
    private var originId: String = ""
    private var destinationId: String = ""
    /**
     * Outbound reservation id from "pref reservation id". It is sent in the fare breakup, booking
     * and previous-PNR calls.
     */
    private var resId: String = ""
    /**
     * Boarding stage id. init sets it from getBoardingPoint(), then overwrites it with the "pref
     * boarding" value when AppData.isAllowBpDpFare is on. The same happens to dropOff with "pref
     * dropping".
     */
    private var boardingAt: String = ""
    private var boardingAtReturn: String = ""
    private var dropOff: String = ""
    private var dropOffReturn: String = ""
    /**
     * Seat count as text; for example, three selected seats give "3". It stays empty when no seats
     * came in, and then fareBreakupApi leaves the seat count out of its request body.
     */
    private var seats: String = ""
    /**
     * Assigned only in setVoucherActivityPojo. paymentApi calls that just before it puts the
     * object in the gateway intent, so nothing else may read this before that point.
     */
    private lateinit var voucherActivityPojo: VoucherActivityPojo
    private var seatsReturn: String = ""
    /**
     * Fixed value sent unchanged in the fare breakup and booking calls.
     */
    private var nativeAppType: String = "10"
    private var isMobileApp: String = "true"
    /**
     * Set to "true" in init only when AppData reports a round trip and a return date is stored;
     * otherwise it is "false". The requests send it as text, and the seat builders turn it into a
     * Boolean with toBoolean().
     */
    private var isRoundTrip: String = "false"
    /**
     * "true" only after the smart miles offer has been applied through APPLY_OFFER. Every offer
     * switch, clear or removal sets it back to "false", and bookETicketApi adds smart miles
     * details only while it is "true".
     */
    private var isSmartMiles: String = "false"
    /**
     * From the IS_WAKEUP_ON extra, false by default. Both booking calls send it as text.
     */
    private var isWakeupOn: Boolean = false
    private var returnResId: String = ""
    private var deviceId: String = ""
    /**
     * Each of these URL fields holds the toString() of the last request of its kind. success()
     * compares the incoming url with each of them in turn, so a field must be assigned before its
     * call is sent. A reply to an older request whose text differs from the newest one matches
     * nothing and is dropped.
     */
    private var bookTicketUrl: String? = null
    private var fareBreakupUrl: String? = null
    private var roundTripUrl: String? = null
    /**
     * Holds whichever AlertDialog was created last through alertFunction, the popup chain or the
     * promo ID dialog. okClick, cancelClick, error and failure check isInitialized before they
     * touch it.
     */
    private lateinit var dialog: AlertDialog
    private var previousPnrUrl: String? = null
    private var phonePePaymentSuccessUrl: String? = null
    private var phonePePaymentFailureUrl: String? = null
    private var phonepeStatusUrl: String? = null
    private var razorPayPaymentSuccessUrl: String? = null
    private var razorPayPaymentFailureUrl: String? = null
    private var referralCode: String = ""
    private var dealsUrl: String? = null
    private var couponUrl: String? = null
    private var couponOtpUrl: String? = null
    /**
     * Starts empty and is set by getCustomerWalletBalance. Its success branch stores the balance
     * and rebuilds the payment method list.
     */
    private var walletBalanceUrl: String = ""
    /**
     * Balance shown in the payment method list. With the promotional wallet on it is promotional
     * plus transactional balance, otherwise only the transactional one; a missing part counts as
     * 0.0.
     */
    private var walletBalance: Double = 0.0
    /**
     * Selected virtual bank as "id,s_Id"; for example, id 5 and s_Id 2 give "5,2".
     * setPaymentAdapter starts it from the first bank, and both booking calls send it.
     */
    private var v_bank: String = ""
    /**
     * Stops and schedules are lateinit. init assigns the outbound ones every time, but assigns the
     * return ones only on the round-trip path, so code that reads a return stop or schedulesReturn
     * must first check that the trip is a round trip.
     */
    private lateinit var boardingPoint: Stage
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    /**
     * Booking flags here are kept as "true"/"false" text and compared as strings, not Booleans.
     *
     * Kept as the text "true" or "false" rather than a Boolean.
     */
    private var isEPhoneBooking: String = "false"
    /**
     * Phone booking also sets this to "true", not only wallet booking. Method "2" sets both flags
     * and method "3" sets only this one, so reading this flag alone cannot tell the two apart.
     */
    private var isWalletBooking: String = "false"
    /**
     * Customer auth token from the stored login response. An empty token means a guest, and init
     * then shows cash coupons instead of the method list. Every call dereferences it with !!, so
     * it must not be null when requests are built.
     */
    private var authToken: String? = ""
    private var customerBalanceUrl: String? = null
    private var isWalletPromotional: String = "false"
    /**
     * Total fare text from "pref total fare". roundTripApi uses it as the fare of each outbound
     * seat when Bima is on.
     */
    private var totalFare: String = "0.0"
    /**
     * Selected row indexes passed to the adapters so they can draw the highlight; -1 means no
     * selection. Callers set them to -1 before redrawing a list that was rejected.
     */
    private var offerLastSelectedPosition: Int = -1
    private var lastSelectedPositionOffers: Int = -1
    private var lastSelectedPositionPaymentMethod: Int = -1
    private var lastPositionOfferType: Int = -1
    /**
     * Set only by onRightButtonClick to the OTP dialog. The success branch for couponOtpUrl
     * cancels it, and that reply can only arrive after that button has been pressed.
     */
    private lateinit var alertBuilder: AlertDialog
    private var alertDialog: AlertDialog? = null
    /**
     * These three are fixed: every seat is sent with primary false, and the id-card values here
     * are never read.
     */
    private val isPrimary: Boolean = false
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    /**
     * Set to "Failed" when a booking reply carries a message, to the reply JSON when a ticket is
     * booked, or to the gateway page text. The payGayUrl branch opens the gateway only when the
     * text is not "Failed".
     */
    private var htmlBody: String = ""
    /**
     * PNR used in the gateway success and failure reports and passed to BookingDetailsActivity. It
     * is filled from whichever reply key applies: ticket_number, pnr_number, round_trip_number,
     * Order_Id, or the fourth |-separated field of a WLCheckout msg.
     */
    private var pnrNumber: String = ""
    /**
     * Starts as the logged-in customer's mobile number. The previous-PNR form overwrites it, and
     * every offer switch or clear empties it.
     */
    private var phoneNumber: String = ""
    //Previous PNR Number
    private var previousPnrNumber: String = ""
    private var seatNumber: String? = null
    /**
     * Amount to pay from the last fare breakup, never below 0.0. When the booking reply arrives
     * with this at exactly 0.0, the ticket sheet shows at once and paymentApi is skipped.
     */
    private var totalPayableFare: Double = 0.0
    private var offerTypeAdapter: OfferTypeAdapter? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    private var offerCouponAdapter: OfferCouponAdapter? = null
    private var promoCouponAdapter: PromoCouponAdapter? = null
    /**
     * Seat numbers joined with commas, from "pref seats with comma". Only the previous-PNR lookup
     * sends it.
     */
    private var seatsWithComma: String = ""
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Fixed values sent with the deals request.
     */
    private val couponType: String = "2"
    private val isAndroid: String = "true"
    /**
     * Offer and promotion coupon codes currently applied; empty means none. The fare breakup
     * request always carries them, and the booking requests add each one only when it is
     * non-empty.
     */
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    /**
     * ID-proof text typed in the promo dialog, sent next to the promotion coupon. When it is still
     * empty after a rejected fare breakup, the promotion choice is reset and the coupon list
     * redrawn.
     */
    private var promoCouponUserID: String = ""
    /**
     * Exact name of the offer type in use. The APPLY_OFFER, REMOVE_OFFER and applyCouponeCode
     * branches compare it with fixed texts, so renaming an offer type needs the same change in all
     * of them.
     */
    private var selectedOfferType: String? = null
    /**
     * True once a promotion coupon has been sent for pricing. A rejected fare breakup that finds
     * it true goes through the promotion reset path in fareBreakupResponse.
     */
    private var offerSelected: Boolean = false
    /**
     * Cash coupon inputs. email may hold a phone number when AppData allows validation by phone;
     * validateCouponApi decides by pattern which parameter carries it.
     */
    private var couponCode: String = ""
    private var otp: String = ""
    /**
     * "1" is the default method and is the only one that needs payGayType before continuing. Every
     * other non-null id goes straight to the details pop-up.
     */
    //payment method
    private var payMethodId: String? = null
    /**
     * Key returned with a coupon validation reply that asks for an OTP; validateCouponOtpApi sends
     * it back with the OTP.
     */
    private var key: String = ""
    private var email: String = ""
    private var fareBreakupAdapter: FareBreakupAdapter? = null
    private var resendOtpUrl: String? = null
    private var responseFormat: String = "json"
    /**
     * Gateways from getPayGateWay(), assigned in setPaymentAdapter, which init calls before
     * anything reads this list. Its first entry is the default payGayType, and having more than
     * one entry is what makes the option picker visible.
     */
    private lateinit var paymentOptionList: List<PayGayType>
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private var phoneBookingHintAdapter: PhoneBookingHintAdapter? = null
    private var layoutManagerPhoneBooking: RecyclerView.LayoutManager? = null
    // var
    private var privilegeCardNumber: String = ""
    /**
     * "true" when the deals reply had an e-ticket discount deal type. getUseETicket recomputes it
     * whenever an offer is removed or rejected.
     */
    private var useEDiscount: String = "false"
    private var offersList: MutableList<OfferCoupon>? = null
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    /**
     * Coupon and smart miles lists from the deals reply; all three are empty until it arrives.
     * setOffersAdapter filters promoCouponList down to coupons valid for this trip and replaces
     * the list.
     */
    private var offerCouponList: List<OfferCoupon> = ArrayList()
    private var promoCouponList: MutableList<PromotionCoupon> = arrayListOf()
    private var smartMilesList: List<SmartMile> = arrayListOf()
    // Date Return Trip
    private var returnDate: String = ""
    private var journeyDate: String = ""
    private var journeyDateReturn: String = ""
    /**
     * The isRoundTrip flag of the coupon just picked, as text. It becomes "null" when
     * applyCouponeCode finds no offer coupon with the typed code.
     */
    private var isRoundTripForOffer: String = "false"
    /**
     * When "true", a promotion coupon flagged for round trips is still accepted on a one-way trip.
     */
    private var isAllTrip: String = "false"
    /**
     * Copied from the chosen promotion coupon. While it is "true" and the promotion section is
     * visible, picking a wallet or phone method opens the not-applicable dialog with dialogType
     * EXCLUDE_WALLET.
     */
    private var excludeWallet: String = "false"
    /**
     * Last smart miles discount shown by the fare breakup. Both booking requests send it when
     * smart miles are in use.
     */
    private var smartMilesDiscount: String = ""
    /**
     * The offers sheet created by showOffersDialog. Applying a coupon dismisses it if it is still
     * showing.
     */
    private var bottomSheetOfferDialog: BottomSheetDialog? = null
    /**
     * AppData.isBimaEnabled as text. When it is "true" the phone booking row is left out and the
     * method list is hidden.
     */
    private var isBima: String = "false"
    private var taxStatus: String = ""
    /**
     * "origin - destination" built from the booking reply. It still holds the JSON quotes, and
     * onOkButtonClick strips them before navigating.
     */
    private var boardingDestination: String = ""
    private var ticketDetailsModel: TicketDetailsModel = TicketDetailsModel()
    /**
     * Starts as an empty object so that getUseETicket works before the deals reply arrives, giving
     * "false".
     */
    private var dealForReservation: DealForReservation = DealForReservation()
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private lateinit var paymentMethodList: MutableList<PayGayType>
    /**
     * Razorpay order id from the booking reply; onPaymentError sends it in the failure report.
     */
    private var orderId: String = ""
    /**
     * Names the dialog on screen. okClick and cancelClick compare it with string resources, so it
     * must be set before showing any dialog that calls back into them.
     */
    private var dialogType: String = ""
    private var isAlreadyApplied: Boolean = false
    /**
     * Created by setAppliedCouponAdapter on the first validated cash coupon. AppliedCouponAdapter
     * clicks exist only after that, so the remove path can use it safely.
     */
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    /**
     * True for wallet and phone methods, false for online. A rejected fare breakup with a promo
     * code and an ID shows the promotion error only while this is false.
     */
    private var isAlreadyPopShowing: Boolean = false
    // Cancel Protect
    private var isCancelProtect: Boolean = true
    /**
     * Cash coupons sent in the fare breakup and round-trip requests, index-aligned with
     * appliedCouponList. It is cleared when a gateway or bank is picked and when the fare breakup
     * is rejected.
     */
    private var couponDetails: MutableList<CouponDetails> = arrayListOf()
    /**
     * Place names from the intent. They are used where the schedule has no origin or destination.
     */
    private var source: String = ""
    private var destination: String = ""
    // Variables
    private var payGayType: String? = null
    /**
     * Gateway URL from the booking reply. In the mode where paymentApi posts the fields itself, it
     * is then overwritten with that request's own URL so that success() can match the page reply.
     */
    private var payGayUrl: String? = null
    /**
     * Gateway charge entries from getPgCharges(). paymentApi checks their names to choose between
     * posting the fields itself and building an HTML form.
     */
    private var payCharges: List<PayGayType> = ArrayList()
    private var phoneBookHintList: MutableList<PhoneBookHint> = arrayListOf()
    /**
     * Net amount for phone booking from the last fare breakup, 0.0 otherwise. Any non-zero value
     * adds the phone booking line to the fare sheet.
     */
    private var totalPhoneBookingFare: Double = 0.0
    /**
     * Set when a promotion coupon is sent. If that fare breakup is rejected while no ID proof was
     * entered, showPromotionValidation runs.
     */
    private var isFareBreakupFail: Boolean = false
    /**
     * Loaded once when the activity object is built. setPaymentAdapter and the bank adapter index
     * into it.
     */
    private var virtualBanksList: List<rb_virtual_banks> = getRbVirtualBanks1()
    private var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter? = null
    /**
     * Image of the selected virtual bank, starting from the first bank; setVoucherActivityPojo
     * copies it into the voucher.
     */
    private var imgUrl: String = ""
    private var serviceDetailsUrl: String = ""
    /**
     * Request code for the PhonePe intent. onActivityResult fetches the transaction status only
     * for this code.
     */
    private val B2B_PG_REQUEST_CODE: Int = 777
    private var isWhatsappEnabled: Boolean = false
    /**
     * Kept by createUpiIntent so that the later status call can rebuild its path and checksum.
     */
    private var merchantID: String = ""
    private var merchantTransactionID: String = ""
    private var saltKey: String = ""
    private var saltIndex: String = ""
    /**
     * Parts of the auto-submitting page that paymentApi builds: the outer page with the form tag,
     * the hidden inputs, and the PNR taken from the pnr_number key.
     */
    private var paymentpagehtml: String = ""
    private var ppnnr: String = ""
    private var paymentinnerpagehtml: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)

        // Tells the payment method adapter to pre-select its first row. It is cleared as soon as
        // the user picks a method or taps a method info icon.
        AppData.selectFirstOption = true

        // init must run first, because it fills schedules and authToken, which
        // dealsForReservationApi reads.
        init()

        updateFirebase("paymentpage", "paymentPage", this)

        // The deals reply fills the coupon lists and the offer type list. Without a network only a
        // toast shows, and the offers stay empty until the screen is built again.
        if (this.isNetworkAvailable()) {
            dealsForReservationApi()
        } else {
            this.noNetworkToast()
        }

    }

    /**
     * Paints the toolbar, labels, buttons and icons with the stored app colours through
     * changeColorCode, and does nothing when no colours are stored. Each view keeps the numeric
     * mode it is passed now. Any exception, such as a malformed colour string, ends in the generic
     * error toast.
     */
    fun setColorTheme() {
        try {
            ModelPreferencesManager.getAppColorResponse()?.let {
                val primaryColor = it.bookingBgColor
                val iconColor= it.iconsAndButtonsColor
                val undefinedColor=it.textTitleColor
                val secondaryColor=it.bookingTxtColor
                val placeholderColor =it.textFieldPlaceholderColor
                val viewBgColor=it.viewBgColor

                changeColorCode(primaryColor,findViewById<LinearLayout>(R.id.payment_toolbar),4,it.textTitleColor)
                // This one view is wrapped on its own, so a failure on it does not stop the rest
                // of the theme.
                try {
                    changeColorCode(iconColor,findViewById<TextView>(R.id.item_seat_number),0,it.textTitleColor)
                }catch (e:Exception){}
                changeColorCode(iconColor,findViewById<TextView>(R.id.coupon_details),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_return_journey),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.offer_type),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_payment_options_details),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_payment_method),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_select_offer_coupon),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_privilege_card),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.offer_clear),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_select_offer_coupon1),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_previous_pnr),0,it.textTitleColor)

                changeColorCode(iconColor,findViewById<LinearLayout>(R.id.btnContinue),4,it.textTitleColor)
                changeColorCode(iconColor,findViewById<ImageView>(R.id.imgPrePnr),7,it.textTitleColor)
                changeColorCode(iconColor,findViewById<Button>(R.id.btnCancel),11,it.textTitleColor)
                changeColorCode(iconColor,findViewById<Button>(R.id.btnValidateCoupon),11,it.textTitleColor)
                changeColorCode(undefinedColor,findViewById<Button>(R.id.btnValidateCard),11,it.iconsAndButtonsColor)

                changeColorCode(viewBgColor,findViewById<LinearLayout>(R.id.main_layout_box),4,it.textFieldPlaceholderColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.toolbar_header_text_title),0,it.textTitleColor)

                changeColorCode(secondaryColor,findViewById<TextView>(R.id.text_source),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.text_dest),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvDeptTime),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvDuration),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.arrivalTime),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvDateTime),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvDateTime2),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvPayTitle),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvViewDetails),10,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvHideToolbar),10,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<ImageView>(R.id.imgSrcDest),1001,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<ImageView>(R.id.toolbar_image_left),1001,it.textTitleColor)

                // The result is not kept. A malformed placeholder colour throws here and ends in
                // the toast below.
                Color.parseColor(placeholderColor)
            }
        } catch (e: java.lang.Exception) {
            toast(getString(R.string.something_went_wrong))
        }
    }

    /**
     * Sends the current selection to the fare breakup endpoint: seats, stops, coupons, previous
     * PNR, privilege card, smart miles, cancel protect and payment flags. The reply reaches
     * success() and then fareBreakupResponse, which redraws the totals and may call this again
     * after a rejection. Any change to those fields should be followed by a call here so the shown
     * fare matches what booking will send.
     */
    private fun fareBreakupApi() {
        val retrofit = APIClient.getClient(APIClient.provideOkHttpClient())
        val apiInterface = retrofit!!.create(ApiInterface::class.java)

        val fareBreakUpRequest: FareBreakupRequest = FareBreakupRequest()
        val seatNumbers: MutableList<String> = java.util.ArrayList()

        // Seat numbers come from the intent's seat details, not from passengerList. A seat with a
        // null number throws here.
        if (seatDetails.seats != null && seatDetails.seats!!.isNotEmpty()) {
            for (seats in seatDetails.seats!!) {
                seatNumbers.add(seats.seatNumber!!)
            }
        }
        fareBreakUpRequest.setSeatNumbers(seatNumbers)

        // seats is the count text set in init; for example, "2" becomes 2. It is left out when
        // empty, and a non-numeric text throws.
        if (seats.isNotEmpty()) {
            fareBreakUpRequest.setNoOfSeats(seats.toInt())
        }

        val returnSeatNumbers: MutableList<String> = java.util.ArrayList()
        // Return seats are sent only for a real round trip, meaning the flag is on and a return
        // date is stored. Otherwise an empty list goes.
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            if (seatDetails.seatsReturn != null && seatDetails.seatsReturn!!.isNotEmpty()) {
                for (seats in seatDetails.seatsReturn!!) {
                    returnSeatNumbers.add(seats.seatNumber!!)
                }
            }
        }
        fareBreakUpRequest.setReturnSeatNumbers(returnSeatNumbers)

        // Sent empty. The previous-PNR details carry whatever phoneNumber and previousPnrNumber
        // hold now, which are empty after any offer switch.
        val passengerTitles = PassengerTitles()
        fareBreakUpRequest.setPassengerTitles(passengerTitles)

        val previousPnrDetails = PreviousPnrDetails()
        previousPnrDetails.setPhoneNumber(phoneNumber)
        previousPnrDetails.setPreviousPnr(previousPnrNumber)
        fareBreakUpRequest.setPreviousPnrDetails(previousPnrDetails)

        fareBreakUpRequest.setBoardingAt(boardingAt)
        fareBreakUpRequest.setDropOff(dropOff)

        // The return boarding and drop points are sent as empty strings on one-way trips.
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            fareBreakUpRequest.setReturnBoardingAt(boardingAtReturn)
        } else {
            fareBreakUpRequest.setReturnBoardingAt("")
        }

        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            fareBreakUpRequest.setReturnDropoff(dropOffReturn)
        } else {
            fareBreakUpRequest.setReturnDropoff("")
        }

        fareBreakUpRequest.setOfferCoupon(offerCoupon)

        // The promo object is attached in every case. It carries code and ID proof only when
        // promoCoupon is non-empty, and is empty otherwise.
        val promoCouponModelV2 = PromoCoupon()
        if (promoCoupon.isNotEmpty()) {
            promoCouponModelV2.setCouponCode(promoCoupon)
            promoCouponModelV2.setIdProofDetails(promoCouponUserID)
        }
        // The "promotion coupon" preference must return non-null; otherwise !! throws before the
        // request is sent.
        val promotionBoolean: Boolean = ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!
        if (promotionBoolean && offerSelected) {
            fareBreakUpRequest.setPromoCoupon(promoCouponModelV2)
        } else {
            fareBreakUpRequest.setPromoCoupon(promoCouponModelV2)
        }

        fareBreakUpRequest.setUseSmartMiles(isSmartMiles)
        fareBreakUpRequest.setPrivCardNumber(privilegeCardNumber)
        fareBreakUpRequest.setUseEDiscount("true")
        fareBreakUpRequest.setCouponDetails(couponDetails)

        // Uses the "copy" keys, not the originId and destinationId that the booking calls send.
        var sourceIdStr = ModelPreferencesManager.getString("pref source id copy")!!
        var destinationIdStr = ModelPreferencesManager.getString("pref destination id copy")!!

        // Stored ids may carry a prefix before ':'; only the part after it is sent
        if (sourceIdStr.contains(":")){
            // For example, "city:42" becomes "42". With more colons, only the second piece is
            // kept.
            sourceIdStr = sourceIdStr.split(":")[1]
        }
        if (destinationIdStr.contains(":")){
            destinationIdStr = destinationIdStr.split(":")[1]
        }
        // The query values all come from fields, so callers must set them first. authToken!!
        // throws if the token is null.
        val call: Call<FareBreakupModel> =
            apiInterface.fareBreakup(
                resId,
                sourceIdStr,
                destinationIdStr,
                boardingAt,
                dropOff,
                seats,
                nativeAppType,
                isMobileApp,
                isRoundTrip,
                isBima,
                deviceId,
                returnResId,
                authToken!!,
                isWalletBooking,
                isEPhoneBooking,
                isCancelProtect,
                fareBreakUpRequest
            )

        // Stored before sending so that success() can route the reply to fareBreakupResponse.
        fareBreakupUrl = call.request().toString()
        ApiRepo.callRetrofit(
            call, this,
            fareBreakupUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Reads everything the screen needs, in an order that matters: extras, then schedule and
     * stops, then getPrefData, which sets authToken, dates and returnDate, then the payment
     * adapters, and only then the visibility rules that read authToken, returnDate and
     * paymentOptionList. It also registers this activity with WLCheckout before any checkout can
     * be opened.
     */
    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.review_booking)
        findViewById<ImageView>(R.id.toolbar_image_back).setOnClickListener { onBackPressed() }
        firebaseLogEvent(
            this,
            "payment_details",
            "payment_details",
            "payment details page"
        )
        // Registers this activity for WLCheckout results and preloads the SDK before a booking
        // reply can open a checkout.
        WLCheckoutActivity.Init.setPaymentResponseListener(this)
        WLCheckoutActivity.preloadData(applicationContext)
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        }
        if (intent.hasExtra(getString(R.string.IS_WAKEUP_ON))) {
            isWakeupOn = intent.getBooleanExtra(getString(R.string.IS_WAKEUP_ON), false)
        }
        if (intent.hasExtra(getString(R.string.SEAT_DETAILS))) {
            // The seat details must carry contacts, because !! throws otherwise. Seat counts
            // become text; for example, two outbound seats give seats "2", and an empty list
            // leaves the field empty.
            seatDetails = intent.getSerializableExtra(getString(R.string.SEAT_DETAILS)) as SeatDetails
            contactDetails = seatDetails.contacts!!
            seatDetails.seats?.let {
                if (it.isNotEmpty())
                    seats = seatDetails.seats!!.size.toString()
            }
            seatDetails.seatsReturn?.let {
                if (it.isNotEmpty())
                    seatsReturn = seatDetails.seatsReturn!!.size.toString()
            }
        }
        // Each GST extra is copied only when it is present and non-null.
        if (intent.hasExtra("gst_id") && intent.getStringExtra("gst_id") != null)
            gstId = intent.getStringExtra("gst_id")!!
        if (intent.hasExtra("gst_name") && intent.getStringExtra("gst_name") != null)
            gstName = intent.getStringExtra("gst_name")!!
        if (intent.hasExtra(getString(R.string.IS_WHATSAPP_ENABLED))) {
            isWhatsappEnabled = intent.getBooleanExtra(getString(R.string.IS_WHATSAPP_ENABLED), false)
        }
        // Schedule and stops come from the shared booking state. A missing stop id leaves
        // boardingAt or dropOff empty, and any exception while reading them is only logged.
        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()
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
        // When this flag is on, the ids stored under "pref boarding" and "pref dropping" replace
        // the ids of the stop objects. Those keys must hold values, because of the !!.
        if (AppData.isAllowBpDpFare) {
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }
        // Set before the method list is built, because that list leaves out phone booking when
        // Bima is on.
        isBima = AppData.isBimaEnabled.toString()
        // Runs while isEPhoneBooking still has its default "false", so only AppData's
        // cancel-protect flags decide the first state.
        cancelProtectLayout()
        // Fills authToken, dates, ids and returnDate from preferences. Everything below that reads
        // them must stay after this call.
        getPrefData()
        // The banner shows only when a URL is configured; Glide loads it into the view.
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
        // journeyDate is read with the "EEE, dd MMMM yyyy" pattern, so getPrefData must have
        // stored it in that form.
        findViewById<AppCompatTextView>(R.id.dayOfMonthTV).text = getDayOfMonth(journeyDate,
            "EEE, dd MMMM yyyy")
        findViewById<AppCompatTextView>(R.id.monthTV).text = getMonthInEnglish(journeyDate,
            "EEE, dd MMMM yyyy")
        // The first three characters of each name serve as codes; for example, "Pune" gives "Pun".
        // A name shorter than three characters throws here.
        findViewById<TextView>(R.id.sourceCodeTV).text = schedules.origin?.substring(0, 3)
        findViewById<TextView>(R.id.destinationCodeTV).text =
            schedules.destination?.substring(0, 3)
        findViewById<TextView>(R.id.sourceTV).text = schedules.origin
        findViewById<TextView>(R.id.destinationTV).text = schedules.destination
        findViewById<TextView>(R.id.tvDuration).text =
            schedules.duration.toString()
        setPassengerAdapter()
        if (schedules.boardingPointDetails!=null && schedules.dropOffDetails!=null) {
            // Shows the first boarding and drop detail. Both lists must be non-null, and non-empty
            // because of get(0).
            findViewById<AppCompatTextView>(R.id.pickupValueTV).text= schedules.boardingPointDetails?.get(0)?.name
            findViewById<AppCompatTextView>(R.id.dropUpValueTV).text= schedules.dropOffDetails?.get(0)?.name
            findViewById<AppCompatTextView>(R.id.pickupMapTV).text= schedules.boardingPointDetails?.get(0)?.address
            findViewById<AppCompatTextView>(R.id.dropUpMapTV).text= schedules.dropOffDetails?.get(0)?.address
        }
        findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
        // Prefers the schedule's names and falls back to the intent extras.
        findViewById<TextView>(R.id.text_dest).text = (schedules.destination ?: destination).toString()
        findViewById<TextView>(R.id.text_source).text = (schedules.origin ?: source).toString()
       // Return times are filled here from preferences, and again from schedulesReturn further
       // down, which overwrites them.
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
        // Pre-fills the previous-PNR mobile field with the customer's number from getPrefData.
        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)
        // When phone numbers are allowed for cash coupons, the contact field's hint changes to
        // match.
        if (AppData.allowCashCouponValidationWithPhoneNumber) {
            findViewById<TextInputLayout>(R.id.textInputEmail).hint =
                getString(R.string.emailOrPhoneNumber)
        }
        try {
            // Both boarding and drop dates must be set. Each is reformatted with the input pattern
            // that getServerDateFormat detects, and an unknown pattern shows the empty string.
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
        // Listeners are attached after the views are filled. setPaymentAdapter must run before the
        // authToken checks below, because they read paymentOptionList.
        clickListener()
        setPaymentAdapter()
        setPassengerAdapter()
        // Draws the outbound passenger rows from passengerList, which setPassengerAdapter has just
        // filled.
        setPassengerData(
            findViewById(R.id.layout_passenger_name_view),
            passengerList
        )
        // Underlines the terms text across its whole length and colours it with the primary
        // colour.
        val spannableString = SpannableString(findViewById<TextView>(R.id.tvTermsAndCondition).text.toString())
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary), ), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        findViewById<TextView>(R.id.tvTermsAndCondition).text=spannableString
        // Unchecking the cash coupon box drops every validated cash coupon from both lists and
        // prices the fare again without them.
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
        // Unchecking only hides the PNR views. An applied previous PNR stays until it is removed
        // with imgRemovePnrDiscount.
        findViewById<CheckBox>(R.id.chkPnr).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layout_chk_pnr).visible()
            } else {
                findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                findViewById<LinearLayout>(R.id.layout_applied_pnr).gone()
            }
        }

        // Guests, meaning an empty token, get the cash coupon section and online options only.
        // Logged-in users get the method list first, then the Bima rule.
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

        // This second check runs after the first and decides the final visibility. The method list
        // stays only for a logged-in user with wallet booking on; in every other case it is hidden
        // again, and the options show when there are at least two.
        if (authToken!!.isNotEmpty() && AppData.isWalletBooking){
                findViewById<LinearLayout>(R.id.layout_payment_method).visible()
                setPaymentMethodAdapter()
        }else{
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            if(paymentOptionList.size >1) {
                findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            } else{ findViewById<LinearLayout>(R.id.layout_payment_option).gone()}
        }

        // Runs only for a real round trip. It sets isRoundTrip to "true" and assigns
        // schedulesReturn and the return stops, which are lateinit and assigned nowhere else.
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
                // Same formatting as the outbound dates, using AppData's return-leg values.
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
            // Falls back to the outbound names reversed when the return schedule lacks them.
            findViewById<TextView>(R.id.tvSourceDestReturn).text =
                StringBuilder().append(schedulesReturn.origin ?: destination)
                    .append(" - ").append(schedulesReturn.destination ?: source)
                    .toString()
            findViewById<TextView>(R.id.tvDeptTimeReturn).text = schedulesReturn.depTime
            findViewById<TextView>(R.id.tvArrivalTimeReturn).text = schedulesReturn.arrTime
            findViewById<TextView>(R.id.tvDateTimeReturn).text = journeyDateReturn
            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()
            // The return stop ids must be non-null, because !! throws otherwise. They feed the
            // return fields of the fare breakup and round-trip requests.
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
            // Same three-character codes as the outbound leg, with the same minimum length.
            findViewById<TextView>(R.id.sourceCodeReturnTV).text = schedulesReturn.origin?.substring(0, 3)
            findViewById<TextView>(R.id.destinationCodeReturnTV).text =
                schedulesReturn.destination?.substring(0, 3)
            findViewById<TextView>(R.id.sourceReturnTV).text = schedulesReturn.origin
            findViewById<TextView>(R.id.destinationReturnTV).text = schedulesReturn.destination
            findViewById<TextView>(R.id.tvDurationReturn).text =
                schedulesReturn.duration.toString()
            setPassengerAdapterReturn()
            if (schedulesReturn.boardingPointDetails!=null && schedulesReturn.dropOffDetails!=null) {
                findViewById<AppCompatTextView>(R.id.pickupValueReturnTV).text= schedulesReturn.boardingPointDetails?.get(0)?.name
                findViewById<AppCompatTextView>(R.id.dropUpValueReturnTV).text= schedulesReturn.dropOffDetails?.get(0)?.name
            }
        } else {
            // One-way trips keep isRoundTrip "false" and hide the return trip details.
            isRoundTrip = "false"
            findViewById<LinearLayout>(R.id.layout_trip_details_return).gone()
        }
        // Gateway charges that paymentApi later checks by name.
        payCharges = getPgCharges()
        if(ModelPreferencesManager.virtualPayment==true){
            findViewById<LinearLayout>(R.id.layout_virtual_payment_option).visible()
        }
        // The default bank image is the first bank's, which matches the v_bank that
        // setPaymentAdapter set.
        if(virtualBanksList.size > 0){
            imgUrl = virtualBanksList.get(0).imageUrl.toString()
        }
        // When the payment types include "Rb Pass", the option picker is hidden again if there is
        // at most one option.
        val payment_types = AppData.payment_types
        if (payment_types != null) {
            if(payment_types.contains("Rb Pass")){
                if(paymentOptionList.size <= 1) {
                    findViewById<LinearLayout>(R.id.layout_payment_option).gone()
                }
            }
        }

    }

    /**
     * Fetches the wallet balance after login. The reply reaches the walletBalanceUrl branch of
     * success(), which stores the total and rebuilds the method list. getCustomerBalance builds
     * the same request, so once both have run their URL fields are equal and a balance reply goes
     * through both success() branches.
     */
    private fun getCustomerWalletBalance() {

        val apiInterface: ApiInterface =
            APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
        val call: Call<Wallet> = apiInterface.getCustomerBalance(authToken!!)
        walletBalanceUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this, walletBalanceUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Clears the container and inflates one name-and-seat row per passenger, in list order; an
     * empty list leaves the container empty. Each seat label takes the stored button colour when
     * colours exist.
     */
    fun setPassengerData(layout_passenger: LinearLayout, pArray: List<Seats>) {

        layout_passenger.removeAllViews()

        if (pArray.size > 0) {

            for (i in 0..pArray.size - 1) {
                val inflater = layoutInflater
                val addView: View = inflater.inflate(R.layout.item_passenger_name_view, null)

                val passangerName =
                    addView.findViewById(R.id.item_passenger_name) as TextView
                val item_seat_number =
                    addView.findViewById(R.id.item_seat_number) as TextView

                ModelPreferencesManager.appColorResponse?.let {
                    changeColorCode(
                        it.iconsAndButtonsColor,
                        item_seat_number,
                        0,
                        it.textTitleColor
                    )
                }
                passangerName.text = pArray[i].name
                item_seat_number.text = pArray[i].seatNumber

                layout_passenger.addView(addView)
            }
        }

    }

    // Bima bookings hide the payment method list; the payment options show only when there is a choice.
    private fun checkBimaEnableCase() {
        if (isBima == "true") {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            if (paymentOptionList.size > 1) {
                findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            } else
                findViewById<LinearLayout>(R.id.layout_payment_option).gone()
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }

    /**
     * Copies saved booking state into fields, checking each key for null first. It also starts the
     * wallet balance fetch when a token exists, so that reply can arrive at any time after init.
     * Any exception, such as a null mobile number hitting !!, shows a generic toast and leaves
     * every later field at its default.
     */
    private fun getPrefData() {
        try {
            if (ModelPreferencesManager.loginResponse != null) {
                phoneNumber = ModelPreferencesManager.loginResponse?.body?.customer?.mobileNumber!!.toString()
            }
            if (ModelPreferencesManager.getString("pref source id") != null) {
                originId = ModelPreferencesManager.getString("pref source id")!!
            }
            if (ModelPreferencesManager.getString("pref dest id") != null) {
                destinationId = ModelPreferencesManager.getString("pref dest id")!!
            }
            if (ModelPreferencesManager.getString("pref reservation id") != null) {
                resId = ModelPreferencesManager.getString("pref reservation id")!!
            }
            if (ModelPreferencesManager.getString("pref reservation id return") != null) {
                returnResId = ModelPreferencesManager.getString("pref reservation id return")!!
            }
            if (ModelPreferencesManager.getString("pref journey date day") != null) {
                // getDateEDMY must return non-null for the stored day text, because of the !!.
                journeyDate =
                    getDateEDMY(ModelPreferencesManager.getString("pref journey date day")!!)!!
            }

            // The return journey date is read only when the key holds a non-empty value.
            if (ModelPreferencesManager.getString("pref journey date day return") != null && ModelPreferencesManager.getString(
                    "pref journey date day return"
                )?.length!! > 0
            ) {
                journeyDateReturn =
                    getDateEDMY(ModelPreferencesManager.getString("pref journey date day return")!!)!!
            }
            if (ModelPreferencesManager.loginResponse != null) {
                authToken = ModelPreferencesManager.loginResponse?.body?.customer?.authenticationToken
            }

            // Only a non-null, non-empty token starts the balance fetch.
            if (authToken != null && authToken?.length != 0)
                getCustomerWalletBalance()

            if (ModelPreferencesManager.getString("pref total fare") != null) {
                totalFare = ModelPreferencesManager.getString("pref total fare")!!
            }
            if (ModelPreferencesManager.getString("pref seats with comma") != null) {
                seatsWithComma = ModelPreferencesManager.getString("pref seats with comma")!!
            }
            // A stored return date here is what turns on the round-trip paths later in init.
            if (ModelPreferencesManager.getString("pref return date") != null) {
                this.returnDate = ModelPreferencesManager.getString("pref return date")!!
            }



            findViewById<TextView>(R.id.text_inclusive_tax).text = getString(R.string.inclusiveTaxes)
        } catch (e: Exception) {
            toast(this, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Sends most views to onClick(View), which picks the action by id. The show-more and show-less
     * toggles for passengers use inline lambdas instead.
     */
    private fun clickListener() {
        findViewById<ImageView>(R.id.toolbar_image_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_more).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_offers).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_less).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnContinue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_payment_view_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnPreviousPnr).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnRemoveCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnValidatePromoCoupon).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRemovePnrDiscount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.offer_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_show_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_hide_details).setOnClickListener(this)
        findViewById<CheckBox>(R.id.chkCancelProtect).setOnClickListener(this)
        findViewById<TextView>(R.id.coupon_details).setOnClickListener(this)


        // These toggles only swap the visibility of the passenger details and their own show
        // button.
        findViewById<AppCompatTextView>(R.id.showDetailsTV).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.passengerDetailsCL).visible()
            findViewById<AppCompatTextView>(R.id.showDetailsTV).gone()
        }
        findViewById<AppCompatTextView>(R.id.showLessDetailsTV).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.passengerDetailsCL).gone()
            findViewById<AppCompatTextView>(R.id.showDetailsTV).visible()
        }

        findViewById<AppCompatTextView>(R.id.showDetailsReturnTV).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.passengerDetailsReturnCL).visible()
            findViewById<AppCompatTextView>(R.id.showDetailsReturnTV).gone()
        }
        findViewById<AppCompatTextView>(R.id.showLessDetailsReturnTV).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.passengerDetailsReturnCL).gone()
            findViewById<AppCompatTextView>(R.id.showDetailsReturnTV).visible()
        }
        //region click events
        findViewById<TextView>(R.id.viewBreakupTV).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.moreOfferTV).setOnClickListener(this)
        findViewById<TextView>(R.id.tvApplied).setOnClickListener(this)
        findViewById<Button>(R.id.cancellationPolicyTV).setOnClickListener(this)
        findViewById<Button>(R.id.bookingPolicyTV).setOnClickListener(this)
        //endregion
    }

    /**
     * Builds the offer type list from AppData's dropdown, removing the placeholder, corporate and
     * "Promo Coupons" entries, and removes "Promotion Coupons" when none were received. Otherwise
     * it filters promoCouponList to the coupons valid for this trip: not on a skip date, listing
     * this service id, inside the date window, and usable in the mobile app. It runs after deals
     * arrive and on cancel or clear, so the list reflects the latest deals.
     */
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

                // The loop stops at the first "Promo Coupons" entry, so only one is removed.
                for (index in 0..offerDropDown.size - 1) {
                    if (offerDropDown[index].name.equals("Promo Coupons", ignoreCase = true)) {
                        offerDropDown.removeAt(index)
                        break
                    }
                }

                offerTypeList = offerDropDown

                // With no promotion coupons, the "Promotion Coupons" type is removed so it cannot
                // be picked.
                if (promoCouponList.isEmpty()) {
                    for (i in 0..offerTypeList.size - 1) {
                        if (offerTypeList[i].name.equals("Promotion Coupons", ignoreCase = true)) {
                            offerTypeList.removeAt(i)
                        }
                    }
                } else {
                    val newlist = ArrayList<PromotionCoupon>()
                    var isValidCoupon: Boolean
                    // Journey date text used both for the skip-date check and as the travel date
                    // in the window test.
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

                        isValidCoupon = true

                        // Skip dates are compared as text with "pref journey date", so both must
                        // use the same format. One match makes the coupon invalid.
                        if (skipDates != null) {
                            for (skipDateEntry in skipDates) {
                                val skipDate = skipDateEntry.toString()
                                if (skipDate == prefJourneyDate) {
                                    isValidCoupon = false
                                    break
                                }
                            }
                        }
                        // Round trips match the coupon's comma-separated routes against the return
                        // schedule's id, and one-way trips against the outbound id. For example,
                        // routes "12,15" with schedule id 15 keep the coupon, while id 16 drops
                        // it.
                        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                            if (servIds != null) {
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
                        // Window bounds are parsed as yyyy-MM-dd, with toDate the start and
                        // currentDate the end. An "issue" date type tests today's date, and any
                        // other type tests the journey date. Only a day before the start or after
                        // the end fails, so both ends count as inside. A parse failure throws out
                        // of the whole method, and the offer type adapter is then not set.
                        val mySDF = SimpleDateFormat("yyyy-MM-dd")
                        val toDate = mySDF.parse(startDate)
                        val currentDate = mySDF.parse(endDate)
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
                        // Only coupons whose discountApplicableOn mentions "mobile app", in any
                        // case, survive.
                        if (!discountApplicableOn!!.contains("mobile app", ignoreCase = true)) isValidCoupon = false

                        if (isValidCoupon) {
                            newlist.add(promoCouponList[i])
                        }
                    }
                    // The filtered list replaces the old one, so later index lookups by adapter
                    // position use the filtered order.
                    promoCouponList.clear()
                    promoCouponList = newlist
                }
            }
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManager
            // lastPositionOfferType lets the adapter keep or clear the highlighted type.
            offerTypeAdapter = OfferTypeAdapter(this, this, offerTypeList, lastPositionOfferType, this)
            findViewById<RecyclerView>(R.id.rvOffers).adapter = offerTypeAdapter
        } catch (exe: Exception) {
            Log.d(TAG, "exceptionMsg ${exe.message}")
        }
    }

    /**
     * Loads gateways and virtual banks and picks the first of each as the default: payGayType from
     * the first gateway, or null when there is none, and v_bank as "id,s_Id" of the first bank. An
     * exception is only logged, which leaves paymentOptionList unassigned for the checks in init
     * that follow.
     */
    private fun setPaymentAdapter() {
        try {
            paymentOptionList = ArrayList()
            paymentOptionList = getPayGateWay()
            payGayType = if (paymentOptionList.isNotEmpty()) paymentOptionList[0].payGayTypeId else null
            if (!virtualBanksList.isNullOrEmpty()) {
                v_bank = virtualBanksList!![0].id.toString() + "," + virtualBanksList!![0].s_Id
            }
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentOptions).layoutManager = layoutManager
            paymentOptionsAdapter = PaymentOptionsAdapter(this, this, paymentOptionList)
            findViewById<RecyclerView>(R.id.rvPaymentOptions).adapter = paymentOptionsAdapter
            // The bank list uses the same activity callbacks; a tap arrives at onClick(view,
            // position) with the bank adapter's tag.
            virtualPaymentOptionsAdapter = VirtualPaymentBankAdapter(this, this, virtualBanksList)
            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).adapter = virtualPaymentOptionsAdapter
        } catch (exe: Exception) {
            Log.d(TAG, "exceptionMsg ${exe.message}")
        }
    }

    /**
     * Builds the method rows in a fixed order: wallet (id "3") when wallet booking is on, online
     * (id "1") always, and phone (id "2") when allowed and Bima is off. The flags are then reset
     * to match the first row; with wallet first, the booking starts as a wallet booking with an
     * empty payGayType. The list is hidden when neither phone nor wallet booking is allowed.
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
        if (AppData.isPhoneBookingAllowed() && isBima == "false") {
            val phoneType = PayGayType()
            phoneType.payGayTypeId = "2"
            phoneType.payGayTypeName = "Phone Booking"
            paymentMethodList.add(phoneType)
        }
        // The flags are reset before the wallet check below. Without wallet booking, the screen
        // starts as an online booking.
        isEPhoneBooking = "false"
        isWalletBooking = "false"
        if (paymentOptionList.size > 1)
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        else findViewById<LinearLayout>(R.id.layout_payment_option).gone()
        // Wallet booking hides the gateway picker, sets both wallet flags, and treats the promo
        // error path as already handled by setting isAlreadyPopShowing.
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
        if (!AppData.isPhoneBookingAllowed() && !AppData.isWalletBooking()) {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
        } else {
            setPaymentMethodAdpater()
        }
    }

    /**
     * Rebuilds the method adapter with the current wallet balance text and marks the first row as
     * selected. payMethodId follows the first row; for example, "3" when the wallet is listed
     * first, otherwise "1". The balance reply calls this again so the shown balance updates.
     */
    private fun setPaymentMethodAdpater() {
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
        if(paymentMethodList.isNotEmpty()) {
            payMethodId = paymentMethodList[0].payGayTypeId
        }
    }

    /**
     * The title uses the singular "Seat" only for exactly one passenger; zero or several give
     * "Seats".
     */
    private fun setPassengerAdapter() {
        if (!seatDetails?.seats.isNullOrEmpty()){
            seatDetails?.seats?.let {
                passengerList = it
            }
        }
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

    /**
     * Same as setPassengerAdapter for the return leg, but it shares the passengerDetailsAdapter
     * field, which then points at the return adapter.
     */
    private fun setPassengerAdapterReturn() {
        if (!seatDetails?.seatsReturn.isNullOrEmpty()){
            seatDetails?.seatsReturn?.let {
                passengerListReturn = it
            }
        }

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPassengersReturn).layoutManager = layoutManager
        passengerDetailsAdapter = PassengerDetailsAdapter(this, this, passengerListReturn)
        findViewById<RecyclerView>(R.id.rvPassengersReturn).adapter = passengerDetailsAdapter
    }

    /**
     * Binds the inline breakup list to the current fareBreakupList instance; an exception is only
     * logged.
     */
    private fun setFareBreakupAdapter() {
        try {
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvFareBreakup).layoutManager = layoutManager
            fareBreakupAdapter = FareBreakupAdapter(this, this, fareBreakupList)
            findViewById<RecyclerView>(R.id.rvFareBreakup).adapter = fareBreakupAdapter
        }catch (e : Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")

        }
    }

    /**
     * When the selected type is "Offer Coupons", it uses the newer offer layout and clears that
     * layout's applied label first. Any other type, such as smart miles, uses the older
     * rvOfferCoupons list. Only the older adapter receives offerType.
     */
    private fun setOfferCouponAdapter(offerCoupon: List<OfferCoupon>, offerType: String) {
            if (selectedOfferType == "Offer Coupons") {
                val offerCouponsNew = findViewById<View>(R.id.offerCouponsNew)
                offerCouponsNew.visible()
                findViewById<View>(R.id.offerCouponsNew).rootView
                    .findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
                findViewById<View>(R.id.offerCouponsNew).rootView
                    .findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
                findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
                layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                findViewById<View>(R.id.offerCouponsNew).rootView
                    .findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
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

    /**
     * Redraws the promotion coupon list with offerLastSelectedPosition. A -1 there shows no
     * selection, which is how a rejected coupon is shown as no longer picked. The applied label is
     * cleared every time.
     */
    private fun setPromoCouponAdapter(promoCoupons: List<PromotionCoupon>?) {
        findViewById<View>(R.id.promotionalCouponsNew).visible()
        findViewById<View>(R.id.promotionalCouponsNew)
            .findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
        findViewById<View>(R.id.promotionalCouponsNew)
            .findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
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

    /**
     * Creates a new adapter for each validated coupon. The list object is shared, so the caller's
     * later notifyData shows the new entry.
     */
    private fun setAppliedCouponAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCashCoupon).layoutManager = layoutManager
        appliedCouponAdapter = AppliedCouponAdapter(this, this, appliedCouponList)
        findViewById<RecyclerView>(R.id.rvCashCoupon).adapter = appliedCouponAdapter
    }

    /**
     * Same request as getCustomerWalletBalance, but its URL goes into customerBalanceUrl. That
     * success branch shows the balance sheet and then prices the fare, instead of only storing the
     * balance.
     */
    private fun getCustomerBalance() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val apiService = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
        val apiCall = apiService.getCustomerBalance(authToken!!)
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

  /**
   * Item callback from the list adapters, told apart by view.tag: gateway, virtual bank, payment
   * method, wallet or phone info, offer type, apply or remove offer, and applied coupon. position
   * indexes the list behind the tagged adapter. Most branches end by asking for a new fare
   * breakup, and any exception is logged and ignored.
   */
  override fun onClick(view: View, position: Int) {
    try {
      if (view.tag == PaymentOptionsAdapter.TAG) {
        // Picking a gateway clears couponDetails, so cash coupons stop being sent in later fare
        // breakup requests.
        couponDetails.clear()
        payGayType = paymentOptionList[position].payGayTypeId
      } else if (view.tag == VirtualPaymentBankAdapter.TAG) {
        couponDetails.clear()
        // For example, a bank with id "5" and s_Id "2" gives "5,2", and its image becomes the
        // voucher image.
        v_bank = virtualBanksList[position].id + "," + virtualBanksList[position].s_Id
        imgUrl = virtualBanksList[position].imageUrl.toString()
      } else if (view.tag == PaymentMethodAdapter.TAG) {
        // From here on the method adapter no longer forces the first row to be selected.
        AppData.setSelectFirstOption(false)
        payMethodId = paymentMethodList[position].payGayTypeId
        // Online method: it restores all online flags, selects the first gateway by default, and
        // shows the Book Online notice.
        if (payMethodId == "1") {
          isAlreadyPopShowing = false
          isEPhoneBooking = "false"
          isWalletBooking = "false"
          isWalletPromotional = "false"
          findViewById<LinearLayout>(R.id.layout_payment_option).visible()
          payGayType = if (paymentOptionList.isNotEmpty()) {
            // first option is selected
            paymentOptionList[0].payGayTypeId
          } else {
            null
          }
          // Skipped while the activity is finishing, so no dialog is attached to a closing window.
          if (!isFinishing) {
            alertDialog = DialogUtils.showOkDialog(context = this,
                title = "",
                message = resources.getString(R.string.BookOnline).toString(),
                cancelableValue = true, positiveButtonTitle = "OK", clickPositive = this)
          }
          // The gateway picker is useful only with at least two gateways.
          if (paymentOptionList.size > 1) {
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
          } else {
            findViewById<LinearLayout>(R.id.layout_payment_option).gone()
          }
        } else if (payMethodId == "2") {
          // Phone method. A promotion coupon that excludes wallets, with its section visible,
          // opens the not-applicable dialog, whose buttons go through okClick and cancelClick as
          // EXCLUDE_WALLET. The phone flags are set either way.
          if (excludeWallet.equals("true") && findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
            dialogType = getString(R.string.EXCLUDE_WALLET)
            alertDialog = DialogUtils.alertFunction(context = this,
                title = "Booking Failed",
                message = resources.getString(R.string.CouponNotApplicable).toString(),
                positiveButtontitle = "OK",
                negativeButtontitle = "CANCEL",
                clickListener = this)
          }
          findViewById<LinearLayout>(R.id.layout_payment_option).gone()
          isEPhoneBooking = "true"
          isWalletBooking = "true"
          isWalletPromotional = "false"
          payGayType = ""
          isAlreadyPopShowing = true
          isFareBreakupFail = false
        } else {
          // Any other method id, for example "3", is treated as wallet booking and gets the same
          // exclude-wallet check.
          if (excludeWallet.equals("true") && findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
            dialogType = getString(R.string.EXCLUDE_WALLET)
            alertDialog = DialogUtils.alertFunction(
                this, "Booking Failed",
                resources.getString(R.string.CouponNotApplicable).toString(),
                "OK", "CANCEL",
                this
            )
          }
          findViewById<LinearLayout>(R.id.layout_payment_option).gone()
          isEPhoneBooking = "false"
          isWalletBooking = "true"
          isWalletPromotional = "true"
          payGayType = ""
          isAlreadyPopShowing = true
          isFareBreakupFail = false
        }
        // cancelProtectLayout runs first, because phone booking hides cancel protect and turns it
        // off before the fare is priced again.
        if (isNetworkAvailable()) {
          cancelProtectLayout()
          fareBreakupApi()
        } else {
          noNetworkToast()
        }
      } else if (view.tag == getString(R.string.PROMOTIONAL_INFO)) {
        // Info tap on the wallet row. It switches to a promotional wallet booking with gateway "3"
        // and fetches the balance; the customerBalanceUrl reply shows the balance sheet and then
        // prices the fare.
        AppData.setSelectFirstOption(false)
        if (excludeWallet.equals("true") && findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
          dialogType = getString(R.string.EXCLUDE_WALLET)
          alertDialog = DialogUtils.alertFunction(
              this, "Booking Failed",
              resources.getString(R.string.CouponNotApplicable).toString(),
              "OK", "CANCEL",
              this
          )
        }
        findViewById<LinearLayout>(R.id.layout_payment_option).gone()
        isEPhoneBooking = "false"
        isWalletBooking = "true"
        isWalletPromotional = "true"
        payGayType = "3"
        isAlreadyPopShowing = true
        isFareBreakupFail = false
        if (isNetworkAvailable()) {
          cancelProtectLayout()
          getCustomerBalance()
        } else {
          noNetworkToast()
        }
      } else if (view.tag == getString(R.string.PHONEBOOKING_INFO)) {
        // Info tap on the phone row. It switches to phone booking, shows a four-step hint carousel
        // in a bottom sheet, then prices the fare.
        AppData.setSelectFirstOption(false)
        if (excludeWallet.equals("true") && findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
          dialogType = getString(R.string.EXCLUDE_WALLET)
          alertDialog = DialogUtils.alertFunction(
              this, "Booking Failed",
              resources.getString(R.string.CouponNotApplicable).toString(),
              "OK", "CANCEL",
              this
          )
        }
        findViewById<LinearLayout>(R.id.layout_payment_option).gone()
        isEPhoneBooking = "true"
        isWalletBooking = "true"
        isWalletPromotional = "false"
        payGayType = ""
        isAlreadyPopShowing = true
        isFareBreakupFail = false
        val view = layoutInflater.inflate(R.layout.dialog_phonebooking, null)
        val bottomSheetphone = BottomSheetDialog(this)
        bottomSheetphone.setContentView(view)
        val btnPhoneClose = view.findViewById<TextView>(R.id.tvClosePhone)
        btnPhoneClose.setOnClickListener { bottomSheetphone.dismiss() }
        val cross = view.findViewById<ImageView>(R.id.crossIV)
        cross.setOnClickListener { bottomSheetphone.dismiss() }
        var appColorCodes: AppColorCodes? =
            ModelPreferencesManager.appColorResponse
        // The four hints are rebuilt from resources on every tap, in step order.
        phoneBookHintList = ArrayList()
        phoneBookHintList.add(PhoneBookHint().apply {
          pbhBanner = R.drawable.ic_step_1
          pbhText = getString(R.string.phoneBookA)
        })
        phoneBookHintList.add(PhoneBookHint().apply {
          pbhBanner = R.drawable.ic_step_2
          pbhText = getString(R.string.phoneBookB)
        })
        phoneBookHintList.add(PhoneBookHint().apply {
          pbhBanner = R.drawable.ic_step_3
          pbhText = getString(R.string.phoneBookC)
        })
        phoneBookHintList.add(PhoneBookHint().apply {
          pbhBanner = R.drawable.ic_step_4
          pbhText = getString(R.string.phoneBookD)
        })
        layoutManagerPhoneBooking = LinearLayoutManager(
            applicationContext,
            LinearLayoutManager.HORIZONTAL, false
        )
        view.findViewById<RecyclerView>(R.id.rvCaraouselphone).layoutManager = layoutManagerPhoneBooking
        phoneBookingHintAdapter =
            PhoneBookingHintAdapter(applicationContext, phoneBookHintList)
        view.findViewById<RecyclerView>(R.id.rvCaraouselphone).adapter = phoneBookingHintAdapter
        bottomSheetphone.show()
        if (appColorCodes != null) {
          changeColorCode(
              appColorCodes.iconsAndButtonsColor,
              btnPhoneClose,
              10,
              appColorCodes.textTitleColor
          )
        }
        // Prices the fare while the hint sheet is still open, so the phone booking net amount is
        // up to date when it closes.
        if (isNetworkAvailable()) {
          cancelProtectLayout()
          fareBreakupApi()
        } else {
          noNetworkToast()
        }
      } else if (view.tag == OfferTypeAdapter.TAG) {
        // Every offer type pick first clears any applied offer, and clearCoupon also sends a fare
        // breakup. Then the section for the chosen type is shown by its exact name.
        findViewById<TextView>(R.id.offer_clear).visible()
        clearCoupon()
        when (offerTypeList[position].name) {
          "Redeem Smart Miles points" -> {
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
            selectedOfferType = offerTypeList[position].name
            // Smart miles rows reuse OfferCoupon, with the used points as the description. When
            // there are no smart miles, the list views are left unchanged.
            if (smartMilesList.isNotEmpty()) {
              val offerCouponList = mutableListOf<OfferCoupon>()
              smartMilesList.forEach { smartMiles ->
                offerCouponList.add(OfferCoupon().apply {
                  description = smartMiles.usedPoints.toString()
                })
              }
              if (offerCouponList.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.rvOfferCoupons).visible()
                findViewById<TextView>(R.id.tvNoOffer).gone()
                offerTypeList[position]?.name?.let { setOfferCouponAdapter(offerCouponList, it) }
              } else {
                findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
                findViewById<TextView>(R.id.tvNoOffer).visible()
                findViewById<TextView>(R.id.tvNoOffer).text = "No Offer available"
              }
            }
            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()
            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
          }

          "Quote your previous PNR" -> {
            // Opens the previous-PNR form after clearing the other offers; the lookup runs from
            // btnPreviousPnr.
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<LinearLayout>(R.id.layout_previous_pnr).visible()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
          }

          "Have Privilege Card" -> {
            // Opens the privilege card form; btnValidateCard sends the number with the fare
            // breakup.
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_privilege_card).visible()
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
            findViewById<TextView>(R.id.offer_clear).visible()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
          }

          "Offer Coupons" -> {
            setOfferCouponesView(position)
          }

          "Promotion Coupons" -> {
            setPromotionCouponsView(position)
          }

          "Promo Coupons" -> {
            // This type and any unknown type only clear the inputs and hide every offer section.
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
          }

          else -> {
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
          }
        }
      } else if (view.tag == getString(R.string.APPLY_OFFER)) {
        // Coupon row tap. position indexes offerCouponList or promoCouponList, depending on
        // selectedOfferType.
        if (selectedOfferType == "Offer Coupons") {
          findViewById<TextView>(R.id.offer_clear).visible()
          findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
          findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
          findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = offerCouponList[position].couponCode
          // The code is stored before the round-trip checks, so every fare breakup sent below
          // carries it.
          offerCoupon = offerCouponList[position].couponCode.toString()
          isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()
          if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            // On a round trip, an offer coupon is shown as applied only when its isRoundTrip is
            // "true". Otherwise a toast shows, the selection is cleared, and the list is redrawn.
            if (isRoundTripForOffer == "true") {
              findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
              findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
              findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                  offerCouponList[position].couponCode + " " + getString(R.string.applied)
              if (bottomSheetOfferDialog != null) {
                if (bottomSheetOfferDialog!!.isShowing) {
                  bottomSheetOfferDialog!!.dismiss()
                }
              }
              if (isNetworkAvailable()) {
                fareBreakupApi()
              } else {
                noNetworkToast()
              }
            } else {
              toast("This offer coupon is not applicable for round trip")
              lastSelectedPositionOffers = -1
              if (offerCouponList.isNotEmpty()) {
                offerTypeList[position]?.name?.let {
                  setOfferCouponAdapter(
                      offerCoupon = offerCouponList,
                      offerType = it
                  )
                }
              }
              if (isNetworkAvailable()) {
                fareBreakupApi()
              } else {
                noNetworkToast()
              }
            }
          } else {
            try {
              // On a one-way trip, a coupon flagged for round trips shows a warning and clears the
              // selection. The applied label and the fare request below run in both cases.
              if (isRoundTripForOffer == "true") {
                toast("This offer coupon is not applicable for one way trip")
                lastSelectedPositionOffers = -1
                if (offerCouponList.isNotEmpty()) {
                  setOfferCouponAdapter(
                      offerCoupon = offerCouponList,
                      offerType = offerCouponList[position].couponCode!!
                  )
                }
              }
              findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
              findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
              findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                  offerCouponList[position].couponCode + " " + getString(R.string.applied)
              if (bottomSheetOfferDialog != null) {
                if (bottomSheetOfferDialog!!.isShowing) {
                  bottomSheetOfferDialog!!.dismiss()
                }
              }
              if (isNetworkAvailable()) {
                fareBreakupApi()
              } else {
                noNetworkToast()
              }
            } catch (e: Exception) {
              Log.d(TAG, "exceptionMsg " + e.message)
            }
          }
        } else if (selectedOfferType == "Redeem Smart Miles points") {
          // Smart miles apply by flag only; the discount comes back in the fare breakup and is
          // stored for booking.
          isSmartMiles = "true"
          if (isNetworkAvailable()) {
            fareBreakupApi()
          } else {
            noNetworkToast()
          }
        }
        // Promotion coupon tap. The coupon's excludeWallet and isAllTrip are copied when present.
        // If the "promotion coupon" preference is true, the ID-proof dialog opens and its Save
        // sends the fare breakup; otherwise the coupon is marked applied and sent at once.
        // offerSelected and isFareBreakupFail are set so that a rejection resets the promotion
        // list.
        if (selectedOfferType == "Promotion Coupons") {
          try {
            findViewById<View>(R.id.promotionalCouponsNew).findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
            findViewById<TextView>(R.id.offer_clear).visible()
            findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
            findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                promoCouponList[position].couponCode
            promoCoupon = promoCouponList[position].couponCode.toString()
            isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
            if (promoCouponList[position].excludeWallet != null) {
              excludeWallet = promoCouponList[position].excludeWallet.toString()
            }
            if (promoCouponList[position].isAllTrip != null) {
              isAllTrip = promoCouponList[position].isAllTrip.toString()
            }
            // Round trips need isRoundTrip "true". One-way trips reject only coupons that are
            // round-trip-only and not all-trip; for example, isRoundTrip "true" with isAllTrip
            // "true" is accepted on a one-way trip.
            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
              if (isRoundTripForOffer == "true") {
                val isPromoShown =
                    ModelPreferencesManager.getPromotionBoolean("promotion coupon") as Boolean
                if (isPromoShown) {
                  showpromoDialog()
                } else {
                  findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                  findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
                  findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                      promoCouponList[position].couponCode + " " + getString(R.string.applied)
                  if (bottomSheetOfferDialog != null) {
                    if (bottomSheetOfferDialog!!.isShowing) {
                      bottomSheetOfferDialog!!.dismiss()
                    }
                  }
                  offerSelected = true
                  isFareBreakupFail = true
                  if (isNetworkAvailable()) {
                    fareBreakupApi()
                  } else {
                    noNetworkToast()
                  }
                }
              } else {
                // A rejected coupon on a round trip still leaves promoCoupon set, and the fare
                // breakup sent here carries it.
                toast(getString(R.string.this_offer_coupon_is_not_applicable_for_round_trip))
                offerLastSelectedPosition = -1
                setPromoCouponAdapter(promoCouponList)
                if (isNetworkAvailable()) {
                  fareBreakupApi()
                } else {
                  noNetworkToast()
                }
              }
            } else {
              if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                toast(getString(R.string.this_offer_coupon_is_not_applicable_for_one_way_trip))
                offerLastSelectedPosition = -1
                setPromoCouponAdapter(promoCouponList)
              } else {
                val isPromoShown =
                    ModelPreferencesManager.getPromotionBoolean("promotion coupon") as Boolean
                if (isPromoShown) {
                  showpromoDialog()
                } else {
                  findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                  findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
                  findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                      promoCouponList[position].couponCode + " " + getString(R.string.applied)
                  if (bottomSheetOfferDialog != null) {
                    if (bottomSheetOfferDialog!!.isShowing) {
                      bottomSheetOfferDialog!!.dismiss()
                    }
                  }
                  offerSelected = true
                  isFareBreakupFail = true
                  if (isNetworkAvailable()) {
                    fareBreakupApi()
                  } else {
                    noNetworkToast()
                  }
                }
              }
            }
          } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
          }
        }
      } else if (view.tag == getString(R.string.REMOVE_OFFER)) {
        // Clears only the code of the selected type and recomputes the e-discount flag from the
        // deals reply, then prices the fare.
        if (selectedOfferType == "Offer Coupons") {
          offerCoupon = ""
          useEDiscount = getUseETicket()
          if (isNetworkAvailable()) {
            fareBreakupApi()
          } else {
            noNetworkToast()
          }
        } else if (selectedOfferType == "Promotion Coupons") {
          promoCoupon = ""
          useEDiscount = getUseETicket()
          if (isNetworkAvailable()) {
            fareBreakupApi()
          } else {
            noNetworkToast()
          }
          offerSelected = false
        } else if (selectedOfferType == "Redeem Smart Miles points") {
          isSmartMiles = "false"
          useEDiscount = getUseETicket()
          if (isNetworkAvailable()) {
            fareBreakupApi()
          } else {
            noNetworkToast()
          }
        }
      } else if (view.tag == AppliedCouponAdapter.TAG) {
        // Removes the coupon at the same index from both cash coupon lists, which must stay
        // aligned. When none are left, the section returns to its empty entry state and the box is
        // unchecked; if it was checked, its listener also clears the lists and sends a fare
        // breakup.
        if (appliedCouponList.isNotEmpty()) {
          appliedCouponList.removeAt(position)
          couponDetails.removeAt(position)
          appliedCouponAdapter.notifyData(appliedCouponList)
        }
        if (appliedCouponList.size == 0) {
          findViewById<LinearLayout>(R.id.layout_applied_coupon).gone()
          findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
          findViewById<LinearLayout>(R.id.btnRemoveCoupon).gone()
          findViewById<RelativeLayout>(R.id.layout_add_more_coupon).gone()
          findViewById<CheckBox>(R.id.chkCoupon).isChecked = false
        }
        if (isNetworkAvailable()) {
          fareBreakupApi()
        } else {
          noNetworkToast()
        }
      }
    } catch (e: Exception) {
      Log.d(TAG, "Error in onclick: " + e.message)
      e.printStackTrace()
    }
  }

    /**
     * Shows the offer coupon section for the picked type. It clears the other offer inputs,
     * records the type name, and fills the list from offerCouponList, or shows the no-offer text
     * when it is empty. Views are reached through synthetic properties instead of findViewById.
     */
    fun setOfferCouponesView(position: Int) {

        isSmartMiles = "false"
        offerCoupon = ""
        previousPnrNumber = ""
        phoneNumber = ""
        useEDiscount = "false"

        selectedOfferType = offerTypeList[position].name!!
        layout_previous_pnr.gone()
        layout_offer_coupon.visible()
        offer_clear.gone()
        moreOfferTV.visible()
        appliedCouponLinearLayout.gone()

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

    /**
     * Shows the promotion coupon section and always records the type as "Promotion Coupons", so
     * the later apply and remove branches match that text. The list comes from the filtered
     * promoCouponList.
     */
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

    /**
     * Handles clicks on the views that clickListener registered, choosing the action by view id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            com.pelvemex.mba.charteredbus.R.id.toolbar_image_left -> {
                onBackPressed()
            }

            com.pelvemex.mba.charteredbus.R.id.btn_back -> onBackPressed()

            com.pelvemex.mba.charteredbus.R.id.img_offer_expand_more -> {
                gone(findViewById<ImageView>(R.id.img_offer_expand_more))
                visible(findViewById<ImageView>(R.id.img_offer_expand_less))
                visible(findViewById<RecyclerView>(R.id.rvOffers))
                // Expanding the offers also shows the promotion section, but only when promotion
                // coupons exist.
                if (promoCouponList.size > 0) {
                    visible(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                }
            }

            com.pelvemex.mba.charteredbus.R.id.layout_offers -> {
                gone(findViewById<ImageView>(R.id.img_offer_expand_more))
                visible(findViewById<ImageView>(R.id.img_offer_expand_less))
                visible(findViewById<RecyclerView>(R.id.rvOffers))
            }

            com.pelvemex.mba.charteredbus.R.id.img_offer_expand_less -> {
                gone(findViewById<ImageView>(R.id.img_offer_expand_less))
                visible(findViewById<ImageView>(R.id.img_offer_expand_more))
                gone(findViewById<RecyclerView>(R.id.rvOffers))
                gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
            }

            com.pelvemex.mba.charteredbus.R.id.layout_show_details -> {
                gone(findViewById<LinearLayout>(R.id.layout_main_container))
                visible(findViewById<RelativeLayout>(R.id.layout_payment_details1))
            }

            com.pelvemex.mba.charteredbus.R.id.layout_hide_details -> {
                visible(findViewById<LinearLayout>(R.id.layout_main_container))
                gone(findViewById<RelativeLayout>(R.id.layout_payment_details1))
            }

            com.pelvemex.mba.charteredbus.R.id.layout_payment_view_details -> {
                // Switches between summary and detail, using the visibility of rvPassengers as the
                // current state. The return traveller section shows only on a real round trip.
                if (findViewById<RecyclerView>(R.id.rvPassengers).visibility != View.VISIBLE) {
                    visible(findViewById<RecyclerView>(R.id.rvPassengers))
                    visible(findViewById<RecyclerView>(R.id.rvFareBreakup))
                    gone(findViewById<LinearLayout>(R.id.layout_payment_details))
                    gone(findViewById<TextView>(R.id.tvViewDetails))
                    visible(findViewById<TextView>(R.id.tvHideDetails))
                    gone(findViewById<TextView>(R.id.text_inclusive_tax))
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        visible(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                    } else {
                        gone(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                    }
                } else {
                    visible(findViewById<TextView>(R.id.tvViewDetails))
                    gone(findViewById<TextView>(R.id.tvHideDetails))
                    gone(findViewById<RecyclerView>(R.id.rvPassengers))
                    visible(findViewById<LinearLayout>(R.id.layout_payment_details))
                    visible(findViewById<TextView>(R.id.text_inclusive_tax))
                    gone(findViewById<RecyclerView>(R.id.rvFareBreakup))
                    gone(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                }
            }

            com.pelvemex.mba.charteredbus.R.id.tvTermsAndCondition -> {
                val intent = (Intent(
                    this,
                    TermsAndConditionActivity::class.java
                ))
                startActivity(intent)
            }

            com.pelvemex.mba.charteredbus.R.id.btnPreviousPnr -> {
                when {
                    findViewById<TextInputEditText>(R.id.etPnrNumber).text!!.isEmpty() ->{
                        toast(this, "Please enter the pnr number")
                    }
                    // The mobile number must have at least AppData.phoneNumCount characters; for
                    // example, with a count of 10, a 9-digit entry is refused. Only then are the
                    // PNR and number stored and looked up.
                    findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isEmpty() || findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.toString().length < AppData.phoneNumCount  -> {
                        toast(this, "Please enter ${AppData.phoneNumCount} digit mobile number")
                    }
                    else ->{
                        previousPnrNumber = findViewById<TextInputEditText>(R.id.etPnrNumber).text.toString()
                        phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
                        if (isNetworkAvailable(this))
                            previousPnrApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnContinue -> {
                // With the method list hidden, only a chosen gateway allows the user to continue.
                // With the list showing, online ("1") also needs a gateway, while phone and wallet
                // continue at once. Continuing starts the chain: popup details, then the
                // return-trip popup, then the confirmation sheet.
                if (findViewById<LinearLayout>(R.id.layout_payment_method).isGone) {
                    if (payGayType != null && payGayType!!.isNotEmpty()) {
                        showPopUpDetailsDialog()
                    } else {
                        toast(this, getString(R.string.please_select_payment_option))
                    }
                } else if (payMethodId != null) {
                    if (payMethodId == "1") {
                        if (payGayType != null && payGayType!!.isNotEmpty()) {
                            showPopUpDetailsDialog()
                        } else {
                            toast(this, getString(R.string.please_select_payment_option))
                        }
                    } else {
                        showPopUpDetailsDialog()
                    }
                } else {
                    toast(this, getString(R.string.please_select_payment_option))
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnValidateCoupon -> {

                // Checks run in order: code present, contact present, code not already in
                // appliedCouponList by exact text. validateCouponApi checks the contact format
                // later.
                couponCode = findViewById<TextInputEditText>(R.id.etCouponCode).text.toString()
                email = findViewById<TextInputEditText>(R.id.etEmail).text.toString().trim()

                isAlreadyApplied = appliedCouponList.any { it.couponCode == couponCode }

                when {
                    findViewById<TextInputEditText>(R.id.etCouponCode).text?.isEmpty()!! -> {
                        toast(this, "Please enter coupon code")
                    }

                    email.isNullOrEmpty() -> {
                        if (AppData.allowCashCouponValidationWithPhoneNumber) {
                            toast(this, getString(R.string.pleaseEnterValidEmailOrMobileNumber))
                        } else {
                            toast(this, getString(R.string.pleaseEnterValidEmail))
                        }
                    }

                    isAlreadyApplied -> {
                        toast(this, "Coupon already applied")
                    }

                    else -> {
                        // The cash coupon is added only in the couponUrl success branch, after the
                        // server accepts it.
                        if (isNetworkAvailable(this))
                            validateCouponApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnCancel -> {
                // Clears the cash coupon and card inputs and rebuilds the offer type list with
                // nothing selected.
                couponCode = ""
                email = ""
                findViewById<TextInputEditText>(R.id.etEmail).setText("")
                findViewById<TextInputEditText>(R.id.etCouponCode).setText("")
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                lastPositionOfferType = -1
                setOffersAdapter()
            }

            com.pelvemex.mba.charteredbus.R.id.btnRemoveCoupon -> {
                // These two views swap between the entry form and the "add more" button without
                // touching the applied coupons.
                gone(findViewById<LinearLayout>(R.id.layout_cash_coupon))
                visible(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
            }

            com.pelvemex.mba.charteredbus.R.id.btnValidateCard -> {
                when {
                    findViewById<TextInputEditText>(R.id.etCardNumber).text?.isEmpty()!! -> {
                        toast(this, "Please enter card number")
                    }

                    else -> {
                        // The card number is only stored and sent with the fare breakup. A
                        // rejection there clears it and empties the field.
                        privilegeCardNumber = findViewById<TextInputEditText>(R.id.etCardNumber).text.toString()
                        if (isNetworkAvailable(this))
                            fareBreakupApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnValidatePromoCoupon -> {
                when {
                    findViewById<TextInputEditText>(R.id.etPromoCoupon).text?.isEmpty()!! -> {
                        toast(this, "Please enter coupon code")
                    }

                    else -> {
                        // The typed promo code is sent as is, with no date or route filter.
                        promoCoupon = findViewById<TextInputEditText>(R.id.etPromoCoupon).text.toString()
                        if (isNetworkAvailable(this))
                            fareBreakupApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.imgRemovePnrDiscount -> {
                // Clears the previous PNR and its number, hides both PNR views, unchecks the box
                // and prices the fare without the discount.
                previousPnrNumber = ""
                phoneNumber = ""
                findViewById<TextInputEditText>(R.id.etPnrNumber).setText("")
                gone(findViewById<LinearLayout>(R.id.layout_chk_pnr))
                gone(findViewById<LinearLayout>(R.id.layout_applied_pnr))
                findViewById<CheckBox>(R.id.chkPnr).isChecked = false
                if (isNetworkAvailable(this))
                    fareBreakupApi()
                else
                    noNetworkToast(this)
            }

            com.pelvemex.mba.charteredbus.R.id.layout_add_more_coupon -> {
                gone(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
                visible(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                visible(findViewById<LinearLayout>(R.id.layout_cash_coupon))
            }

            com.pelvemex.mba.charteredbus.R.id.offer_clear -> {
                // Clears every offer choice, including the privilege card, then rebuilds the offer
                // type list and prices the fare again.
                promoCoupon = ""
                previousPnrNumber = ""
                offerCoupon = ""
                offerSelected = false
                isSmartMiles = "false"
                phoneNumber = ""
                useEDiscount = "false"
                privilegeCardNumber = ""
                gone(findViewById<LinearLayout>(R.id.layout_previous_pnr))
                gone(findViewById<LinearLayout>(R.id.layout_offer_coupon))
                gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                gone(findViewById<TextView>(R.id.offer_clear))
                setOffersAdapter()
                if (isNetworkAvailable(this))
                    fareBreakupApi()
                else
                    noNetworkToast(this)
            }

            com.pelvemex.mba.charteredbus.R.id.chkCancelProtect -> {
                // Reads the new checkbox state and prices the fare with it.
                isCancelProtect = findViewById<CheckBox>(R.id.chkCancelProtect).isChecked
                fareBreakupApi()
            }

            // Tapping the coupon details does nothing
            com.pelvemex.mba.charteredbus.R.id.coupon_details -> {
            }

            com.pelvemex.mba.charteredbus.R.id.viewBreakupTV ->{
                showFareBreakupDialog()
            }

            com.pelvemex.mba.charteredbus.R.id.moreOfferTV ->{
                showOffersDialog()
            }

            com.pelvemex.mba.charteredbus.R.id.cancellationPolicyTV ->{
                val intent = (Intent(
                    this,
                    CancellationPoliciesActivity::class.java
                ))
                startActivity(intent)
            }

            com.pelvemex.mba.charteredbus.R.id.tvApplied -> {
                // The applied label's tap removes the applied offer in the same way as a new offer
                // type pick.
                clearCoupon()
            }

            com.pelvemex.mba.charteredbus.R.id.bookingPolicyTV ->{
                val intent = (Intent(
                    this,
                    TermsAndConditionActivity::class.java
                ))
                startActivity(intent)
            }
        }
    }

    /**
     * Resets every offer input except the privilege card number, hides the offer sections and
     * prices the fare. The applied label is then hidden and "more offers" shown again.
     */
    private fun clearCoupon() {
        promoCoupon = ""
        previousPnrNumber = ""
        offerCoupon = ""
        offerSelected = false
        isSmartMiles = "false"
        phoneNumber = ""
        useEDiscount = "false"
        findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
        findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
        findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
        findViewById<TextView>(R.id.offer_clear).gone()
        if (this.isNetworkAvailable()) fareBreakupApi() else this.noNetworkToast()
        findViewById<AppCompatTextView>(R.id.moreOfferTV).visible()
        findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
    }

    // Method to initialize PhonePe SDK
    private fun initPhonePe(paymentGatewayDetails: JsonObject) {
        // The SDK is initialised on every payment, just before the intent is built.
        PhonePe.init(this)
        createUpiIntent(paymentGatewayDetails)
    }

    // Method to create UPI Intent
    private fun createUpiIntent(paymentGatewayDetails: JsonObject) {
        // Builds the pay request from the booking reply. The PNR serves as merchant transaction
        // id, the merchant id and salt are decoded with decryptMerchantId, and the user id is
        // passenger name plus PNR without spaces; for example, "A B" and "P1" give "ABP1".
        // merchantID and merchantTransactionID are kept for the status call.
        val body = HashMap<String, Any>()
        body["merchantTransactionId"] = paymentGatewayDetails["pnr_number"].asString
        merchantTransactionID = paymentGatewayDetails["pnr_number"].asString
        body["merchantId"] = decryptMerchantId(paymentGatewayDetails["merchant_id"].asString)
        merchantID = decryptMerchantId(paymentGatewayDetails["merchant_id"].asString)
        body["merchantUserId"] = (paymentGatewayDetails["passenger_name"].asString + paymentGatewayDetails["pnr_number"].asString).replace(" ", "")
        // amount must be a whole number in the reply, because it is read with asLong.
        body["amount"] = paymentGatewayDetails["amount"].asLong
        body["mobileNumber"] = paymentGatewayDetails["amount"].asString
        body["callbackUrl"] = paymentGatewayDetails["callback_url"].asString.replace("=", "=")

        val paymentInstrumentShared = PaymentInstrument()
        paymentInstrumentShared.type = "UPI_INTENT"
        paymentInstrumentShared.targetApp = "com.phonepe.simulator"
        body["paymentInstrument"] = paymentInstrumentShared

        val deviceContextShared = DeviceContext()
        deviceContextShared.deviceOS = "ANDROID"
        body["deviceContext"] = deviceContextShared


        // The JSON body is base64-encoded, and that text is both the SDK data and the start of the
        // checksum input.
        val json = Gson().toJson(body)
        val message = encryptToBase64(json) //base64Body

        // The decoded salt is kept for the status checksum.
        saltKey = decryptMerchantId(paymentGatewayDetails["salt"].asString)
        // checksum is sha256(payload + endpoint + salt) followed by "###" and the salt index
        val checksum = getSha256Hash(message + "/pg/v1/pay" + decryptMerchantId(paymentGatewayDetails["salt"].asString)) + "###1"
        // updating message and checksum in B2BPGRequest

        val b2BPGRequest = B2BPGRequestBuilder()
            .setData(message)
            .setChecksum(checksum)
             .setUrl("/pg/v1/pay")
            .build()
        // A PhonePeInitException is only logged, so no payment screen opens and no status check
        // follows.
        try {
            // starting activity for result
            @Suppress("DEPRECATION")
            startActivityForResult(
                PhonePe.getImplicitIntent(this, b2BPGRequest, "com.phonepe.simulator"),
                B2B_PG_REQUEST_CODE)
        } catch (e: PhonePeInitException) {
            Log.d("PhonePe Failed", e.message!!)
        }
    }

    // Handle activity result
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code triggers the status fetch, whatever the result code is, so a
        // cancelled payment is also checked with the server.
        if (requestCode == B2B_PG_REQUEST_CODE) {
            getPhonepeTransactionsStatus()
        }
    }

    private fun getPhonepeTransactionsStatus() {
        getPhonepeTransactionsStatusAPI()
    }

    /**
     * Asks PhonePe for the transaction outcome. The checksum is the SHA-256 hex of the status path
     * plus the salt, followed by "###1". The reply reaches the phonepeStatusUrl branch of
     * success().
     */
    private fun getPhonepeTransactionsStatusAPI() {
        val client = getClient()
        val service = client!!.create(ApiInterface::class.java)
        val apiEndpoint = "/pg/v1/status/" + merchantID + "/" + this.merchantTransactionID + saltKey
        val checksum = getSha256Hash(apiEndpoint) + "###1"
        val call: Call<PhonepeStatus> = service.getPhonepeTransactionStatus(checksum, "YOUR_MERCHANT_ID", "YOUR_MERCHANT_ID", merchantTransactionID)
        phonepeStatusUrl = call.request().toString()
        val mProgressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        ApiRepo.callRetrofit(call, this, phonepeStatusUrl!!, this, mProgressBar, this)

    }

    /**
     * Separate Retrofit client for the status call, with 30-second connect, read and write
     * timeouts and the app's shared Gson.
     */
    fun getClient(): Retrofit? {
        val BASE_URL = "https://api-preprod.phonepe.com/"
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder().baseUrl(BASE_URL).client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(APIClient.gson)).build()
    }

    /**
     * Returns the lowercase hex SHA-256 of the string's UTF-8 bytes; 32 digest bytes give 64
     * characters. Any failure returns null, and concatenating null with "###1" gives the text
     * "null###1".
     */
    fun getSha256Hash(password: String): String? {
        try {
            var digest: MessageDigest? = null
            try {
                digest = MessageDigest.getInstance("SHA-256")
            } catch (e1: NoSuchAlgorithmException) {
                e1.printStackTrace()
            }
            digest?.reset()
            return bin2hex(digest?.digest(password.toByteArray())!!)
        } catch (ex: Exception) {
        }
        return null
    }

    // Lower-case hex encoding, two digits per byte
    private fun bin2hex(data: ByteArray): String {
        val builder = StringBuilder(data.size * 2)
        for (b in data) {
            // %02x pads to two digits; for example, byte 10 prints "0a". A negative Byte is
            // formatted as unsigned, so -1 prints "ff".
            builder.append(String.format("%02x", b and 0xFF.toByte()))
        }
        return builder.toString()
    }

    /**
     * First step of the confirm chain. With popups on and a stored "popupDetails" JSON that parses
     * to a popup with an id, that popup is shown, and dialogType is set so that okClick moves on
     * to the return-trip popup. In every other case the chain skips ahead. With popups off, it
     * goes straight to the confirmation sheet.
     */
    private fun showPopUpDetailsDialog() {
        if (AppData.isPopUpEnabled) {
            // The same stored text is parsed twice, once for the null test and once for use.
            if (GsonBuilder().create().fromJson(
                    ModelPreferencesManager.preferences.getString("popupDetails", null),
                    PopupDetails::class.java
                ) != null
            ) {
                val popupModel: PopupDetails? = GsonBuilder().create()
                    .fromJson(ModelPreferencesManager.preferences.getString("popupDetails", null), PopupDetails::class.java)


                if (popupModel?.id != null) {
                    dialogType = getString(R.string.popupDetailsDialog)
                    dialog = DialogUtils.alertFunction(this, popupModel.title.toString(), popupModel.message.toString(), getString(R.string.Continue), getString(R.string.cancel), this)

                } else {
                    showPopUpDetailsOnReturnTrip()
                }
            } else {
                showPopUpDetailsOnReturnTrip()
            }
        } else {
            showDialog()
        }
    }

    /**
     * Second step, driven by the "isRoundTripPopupDetails" key. It shows that popup when it has an
     * id, otherwise the confirmation sheet. It does not check whether the trip is actually a round
     * trip.
     */
    private fun showPopUpDetailsOnReturnTrip() {
        if (AppData.isPopUpEnabled) {
            if (GsonBuilder().create().fromJson(
                    ModelPreferencesManager.preferences.getString("isRoundTripPopupDetails", null),
                    PopupDetails::class.java
                ) != null
            ) {
                val popupModel: PopupDetails? = GsonBuilder().create()
                    .fromJson(ModelPreferencesManager.preferences.getString("isRoundTripPopupDetails", null), PopupDetails::class.java)

                if (popupModel?.id != null) {
                    dialogType = getString(R.string.popupDetailsReturnTripDialog)
                    dialog = DialogUtils.alertFunction(this, popupModel.title.toString(), popupModel.message.toString(), getString(R.string.Continue), getString(R.string.cancel), this)

                } else {
                    showDialog()
                }
            } else {
                showDialog()
            }
        } else {
            showDialog()
        }
    }

    /**
     * Opens Razorpay checkout with the decoded key and the booking reply's order id, amount, email
     * and phone. The outcome comes back through onPaymentSuccess or onPaymentError, and a failure
     * while building or opening is only printed.
     */
    private fun razorPayPayment(razorpay_key: String, merchant_name: String, description: String, merchant_logo: String, razorpay_color: String, currency: String, pnr_number: String, amount: String, email: String, mobile_number: String) {
        val activity: Activity = this


        val razorPay = Checkout()
        razorPay.setKeyID(razorpay_key)

        try {
            val options = JSONObject()
            options.put("name", merchant_name)
            options.put("description", description)
            options.put("image", merchant_logo)
            options.put("theme.color", razorpay_color)
            options.put("currency", currency)
            options.put("order_id", pnr_number)
            options.put("amount", amount)

            val prefill = JSONObject()
            prefill.put("email", email)
            prefill.put("contact", mobile_number)
            options.put("prefill", prefill)

            razorPay.open(activity, options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDialog() {
        showChartedConfirmationDialog()
    }

    /**
     * Sends the coupon code, the OTP and the key from the validation reply; the answer is handled
     * in the couponOtpUrl branch.
     */
    private fun validateCouponOtpApi(otpp: String) {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.validateCouponOtp(couponCode, otpp, key, deviceId)
        couponOtpUrl = call.request().toString()
        val mProgressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        ApiRepo.callRetrofit(call, this, couponOtpUrl!!, this, mProgressBar, this)
    }

    /**
     * Asks the server to resend the coupon OTP to the same code and contact.
     */
    private fun resendOtpApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.resendOtpForCoupon(couponCode, email, deviceId)
        resendOtpUrl = call.request().toString()
        val mProgressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        ApiRepo.callRetrofit(call, this, resendOtpUrl!!, this, mProgressBar, this)
    }

    /**
     * Picks the call by the contact text. With phone validation allowed, text matching the phone
     * pattern goes in the phone parameter, text matching the email pattern in the email parameter,
     * and anything else only shows a toast. Without it, only a valid email is accepted. The phone
     * pattern is checked first, so text matching both is sent as a phone.
     */
    private fun validateCouponApi() {
        val retrofitInstance = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)

        // The default email call is built first and replaced when needed; only the final call is
        // sent.
        var validateCouponCall = retrofitInstance.validateCoupon(couponCode, email, responseFormat, null)

        if (AppData.getAllowCashCouponValidationWithPhoneNumber()) {
            validateCouponCall = if (Patterns.PHONE.matcher(email).matches()) {
                retrofitInstance.validateCoupon(couponCode, null, responseFormat, email)
            } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                retrofitInstance.validateCoupon(couponCode, email, responseFormat, null)
            } else {
                toast(this, getString(R.string.pleaseEnterValidEmailOrMobileNumber))
                return
            }
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                toast(this, getString(R.string.pleaseEnterValidEmail))
                return
            }
        }

        // Stored before sending so that success() routes the reply to the coupon handler.
        couponUrl = validateCouponCall.request().toString()
        ApiRepo.callRetrofit(validateCouponCall, this, couponUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Builds the one-way booking body from passengers, contacts, GST, cash coupons, smart miles,
     * previous PNR, promotion and offer coupons, then posts it with the payment flags. The reply
     * reaches the bookTicketUrl branch of success(), which chooses the next step from the keys it
     * contains.
     */
    private fun bookETicketApi() {
        val bookETicketCall: Call<JsonObject>

        val retrofitInstance = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)

        val updateTransactionData = BookETicketRequest()
        // isWallet is "true" only when the promotional wallet is on and Bima is off; for example,
        // the promotional wallet with isBima "true" gives "false".
        var isWallet = AppData.isPromotionalWallet().toString()
        if (AppData.isPromotionalWallet()) {
            isWallet = if (isBima == "true") {
                "false"
            } else {
                "true"
            }
        }

        val seatDetails = ArrayList<Seats>()
        if (passengerList.isNotEmpty()) {
            val seatCount: Int = passengerList.size - 1
            // Each seat's fare comes from getSelectedSeats() at the same index. That list must be
            // at least as long as passengerList whenever it is non-empty, or the lookup throws.
            for (i in 0..seatCount) {
                val seats = Seats()
                seats.setPrimary(isPrimary)
                seats.seatNumber = passengerList[i].seatNumber

                if (isBima == "true") {
                    if (getSelectedSeats().size > 0)
                        seats.fare = getSelectedSeats()[i].fare?.toString()?.toDouble() // Seats Fare
                } else {
                    if (getSelectedSeats().size > 0)
                        seats.fare = getSelectedSeats()[i].fare?.toString()?.toDouble() // Seats Fare
                }

                seats.sex = passengerList[i].sex
                seats.name = passengerList[i].name
                seats.age = passengerList[i].age
                // isRoundTrip is text, so "true" becomes true and any other value false.
                seats.isRoundTripSeat = isRoundTrip.toBoolean()
                // A present but blank id card number is sent as the text "null". A null one is not
                // set at all.
                if (passengerList[i]?.idCardNumber != null) {
                    if (passengerList[i]?.idCardNumber.isNullOrBlank()) {
                        seats.idCardNumber = "null"
                    } else {
                        seats.idCardNumber = passengerList[i]?.idCardNumber
                    }
                }
                if (passengerList[i]?.idCardType != null) {
                    seats.idCardType = passengerList[i]?.idCardType ?: getString(R.string.empty)
                }
                seats.passportIssueDate = passengerList[i].passportIssueDate
                seats.passportExpiryDate = passengerList[i].passportExpiryDate
                seats.placeOfIssue = passengerList[i].placeOfIssue
                seatDetails.add(seats)
            }
        }
        updateTransactionData.seatDetails = seatDetails

        val contactDetail = ContactDetail()
        contactDetail.emergencyName = this.contactDetails.getEmergencyName()
        contactDetail.email = this.contactDetails.getEmail()
        contactDetail.mobileNumber = this.contactDetails.getMobileNumber()
        updateTransactionData.contactDetail = contactDetail

        if (privilegeCardNumber.isNotEmpty()) {
            val privilegeCardDetails = PrivilegeCardDetails()
            privilegeCardDetails.cardNumber = privilegeCardNumber
            updateTransactionData.privilegeCardDetails = privilegeCardDetails
        }

        // GST details are always attached, with empty strings when the extras were missing.
        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId

        updateTransactionData.passengerGstDetails = passengerGstDetails

        val offerCouponData = ArrayList<OfferCouponDetailsParams>()
        // Cash coupons are sent only while couponCode still holds the last validated code;
        // btnCancel empties it. The entries come from appliedCouponList.
        if (couponCode.isNotEmpty()) {
            if (appliedCouponList.isNotEmpty()) {
                val appliedCouponSize = appliedCouponList.size - 1
                for (i in 0..appliedCouponSize) {
                    val offerCouponDetailsParams = OfferCouponDetailsParams()
                    offerCouponDetailsParams.couponCode = appliedCouponList[i]?.couponCode ?: getString(R.string.empty)
                    // In email mode, each coupon carries its email or an empty string. In phone
                    // mode, it carries whichever of email and phone was stored at validation.
                    if (!AppData.getAllowCashCouponValidationWithPhoneNumber()) {
                        offerCouponDetailsParams.email = appliedCouponList[i]?.email ?: getString(R.string.empty)
                    } else {
                        offerCouponDetailsParams.email = appliedCouponList[i]?.email
                        offerCouponDetailsParams.phoneNumber = appliedCouponList[i].phoneNumber
                    }
                    offerCouponData.add(offerCouponDetailsParams)
                    updateTransactionData.cashCouponDetails = offerCouponData
                }
            }
        }

        // Smart miles are sent as a list that is empty unless the smart miles offer is applied.
        val smartMilesDetailsList = ArrayList<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            val smartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMilesDetailsList.add(smartMilesDetails)
        }
        updateTransactionData.smartMilesDetails = smartMilesDetailsList

        if (previousPnrNumber.isNotEmpty()) {
            val previousPnrDetail = PreviousPnrDetail()
            previousPnrDetail.pnrNumber = previousPnrNumber
            updateTransactionData.previousPnrDetail = previousPnrDetail
        }

        if (promoCoupon.isNotEmpty()) {
            val promotionCouponDetail = PromotionCouponDetail()
            promotionCouponDetail.coupon_code = promoCoupon
            promotionCouponDetail.idProofDetails = promoCouponUserID
            updateTransactionData.promotionCouponDetail = promotionCouponDetail
        }

        if (offerCoupon.isNotEmpty()) {
            val offerCouponParamsArrayList = ArrayList<OfferCouponDetailsParams>()
            val offerParams = OfferCouponDetailsParams()
            offerParams.couponCode = offerCoupon
            offerCouponParamsArrayList.add(offerParams)
            updateTransactionData.offerCouponDetails = offerCouponParamsArrayList
        }

        // GST info is parsed from the pin_code_info extra only when it is present.
        if (intent.hasExtra("pin_code_info")) {
            updateTransactionData.gst_info = getGstInfo()
        }
        // Wallet and phone bookings carry an empty payGayType. The first gateway's id is put in
        // before sending, because the call needs a non-null value.
        if(isWalletBooking == "true" || isEPhoneBooking == "true"){
            if(paymentOptionList.size > 0) payGayType = paymentOptionList[0].getPayGayTypeId()
        }
        bookETicketCall = retrofitInstance.bookETicket(
            resId,
            originId,
            destinationId,
            boardingAt,
            dropOff,
            isWhatsappEnabled.toString(),
            seats,
            referralCode,
            payGayType!!,
            nativeAppType,
            isEPhoneBooking,
            isWalletBooking,
            isBima,
            deviceId,
            authToken!!,
            isWallet,
            isWakeupOn.toString(),
            v_bank,
            isCancelProtect,
            updateTransactionData
        )
        // Stored before sending; every booking reply goes to the same branch of success().
        bookTicketUrl = bookETicketCall.request().toString()
        ApiRepo.callRetrofit(bookETicketCall, this, bookTicketUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Builds one request for both legs: outbound seats with isRoundTripSeat false, then return
     * seats flagged from isRoundTrip. Each seat's fare is totalPayableFare, or the stored total
     * fare for outbound seats when Bima is on. Cash coupons go as couponDetails, and the reply
     * reaches the roundTripUrl branch.
     */
    private fun roundTripApi() {
        val okhttpClient = APIClient.provideOkHttpClient()
        val ai = APIClient.getClient(okhttpClient)!!.create(ApiInterface::class.java)

        val roundTripRequest = RoundTripRequest()

        //seat details
        val seatDetails = ArrayList<Seats>()

        if (!this.passengerList.isEmpty()) {
            for (i in 0..this.passengerList.size - 1) {
                val seat = Seats()
                seat.primary = isPrimary
                seat.seatNumber = this.passengerList[i].seatNumber
                // totalFare is the stored text, for example "850.0" becomes 850.0; non-numeric
                // text throws.
                if (this.isBima == "true") {
                    seat.fare = this.totalFare?.toDouble()
                } else {
                    seat.fare = this.totalPayableFare
                }
                seat.sex = this.passengerList[i].sex
                seat.name = this.passengerList[i].name
                seat.age = this.passengerList[i].age
                seat.isRoundTripSeat = false
                if (this.passengerList[i].idCardNumber != null) {
                    seat.idCardNumber = this.passengerList[i].idCardNumber ?: getString(R.string.empty)
                }
                if (this.passengerList[i].idCardType != null) {
                    seat.idCardType = this.passengerList[i].idCardType ?: getString(R.string.empty)
                }
                seat.passportIssueDate = this.passengerList[i].passportIssueDate
                seat.passportExpiryDate = this.passengerList[i].passportExpiryDate
                seat.placeOfIssue = this.passengerList[i].placeOfIssue
                seatDetails.add(seat)
            }
        }

        // Return passengers get the same fields, but their passport and place values are set only
        // when non-null.
        if (!this.passengerListReturn.isEmpty()) {
            for (i in 0..this.passengerListReturn.size - 1) {
                val seat = Seats()
                seat.primary = isPrimary
                seat.seatNumber = this.passengerListReturn[i].seatNumber
                seat.fare = this.totalPayableFare
                seat.sex = this.passengerListReturn[i].sex
                seat.name = this.passengerListReturn[i].name
                seat.age = this.passengerListReturn[i].age
                seat.isRoundTripSeat = this.isRoundTrip.toBoolean()
                if (this.passengerListReturn[i].idCardNumber != null) {
                    seat.idCardNumber = this.passengerListReturn[i].idCardNumber ?: getString(R.string.empty)
                }
                if (this.passengerListReturn[i].idCardType != null) {
                    seat.idCardType = this.passengerListReturn[i].idCardType ?: getString(R.string.empty)
                }
                if (this.passengerListReturn[i].passportIssueDate != null) {
                    seat.passportIssueDate = this.passengerListReturn[i].passportIssueDate ?: ""
                }
                if (this.passengerListReturn[i].passportExpiryDate != null) {
                    seat.passportExpiryDate = this.passengerListReturn[i].passportExpiryDate ?: ""
                }
                if (this.passengerListReturn[i].placeOfIssue != null) {
                    seat.placeOfIssue = this.passengerListReturn[i].placeOfIssue ?: ""
                }
                seatDetails.add(seat)
            }
        }

        roundTripRequest.setSeatDetails(seatDetails)

        //contact details
        val contacts = ContactDetail()
        // Contact values come from the intent's seat details.
        contacts.emergencyName = contactDetails.emergencyName
        contacts.email = contactDetails.email
        contacts.mobileNumber = contactDetails.mobileNumber
        roundTripRequest.setContactDetail(contacts)

        //passenger gst details
        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        roundTripRequest.setPassengerGstDetails(passengerGstDetails)

        //coupon details
        roundTripRequest.setCouponDetails(this.couponDetails)

        //smart miles
        val smartMilesDetailsList = ArrayList<SmartMilesDetails>()
        // Same smart miles list rule as the one-way request.
        if (isSmartMiles == "true") {
            val milesDetail = SmartMilesDetails()
            milesDetail.setDiscountAmount(smartMilesDiscount)
            smartMilesDetailsList.add(milesDetail)
        }
        roundTripRequest.setSmartMilesDetails(smartMilesDetailsList)

        //previous pnr number
        if (previousPnrNumber.isNotEmpty()) {
            // Unlike the one-way request, the promotion coupon here carries no ID proof.
            val previousPnr = PreviousPnrDetail()
            previousPnr.pnrNumber = previousPnrNumber
            roundTripRequest.setPreviousPnrDetail(previousPnr)
        }

        //promotion coupon
        if (promoCoupon.isNotEmpty()) {
            val promoCouponRequest = PromotionCouponDetail()
            promoCouponRequest.coupon_code = promoCoupon
            roundTripRequest.setPromotionCouponDetail(promoCouponRequest)
        }

        //offer coupon
        var isOfferCoupon = offerCoupon.isNotEmpty()
        // The offer coupon is sent as a one-item list when a code is applied.
        if (isOfferCoupon) {
            val offerCouponList = ArrayList<OfferCouponDetailsParams>()
            val offerCouponDetail = OfferCouponDetailsParams()
            offerCouponDetail.couponCode = offerCoupon
            offerCouponList.add(offerCouponDetail)
            roundTripRequest.setOfferCouponDetails(offerCouponList)
        }

        //Gst info
        var isGstInfo = intent.hasExtra("pin_code_info")
        // GST info is parsed from the pin_code_info extra only when it is present.
        if (isGstInfo) {
            roundTripRequest.setGst_info(getGstInfo())
        }

        // Wallet and phone bookings get the first gateway's id so that payGayType!! below does not
        // throw.
        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }

        val call = ai.roundTripTicket(
            this.resId,
            this.originId,
            this.destinationId,
            this.boardingAt,
            this.dropOff,
            this.isWhatsappEnabled.toString(),
            this.seats,
            this.referralCode,
            this.payGayType!!,
            this.returnResId,
            this.boardingAtReturn,
            this.dropOffReturn,
            this.seatsReturn,
            this.nativeAppType,
            this.isEPhoneBooking,
            this.isWalletBooking,
            this.deviceId,
            this.isBima,
            this.authToken!!, AppData.isPromotionalWallet().toString(),
            this.isWakeupOn.toString(),
            this.v_bank,
            this.isCancelProtect,
            roundTripRequest
        )

        // Stored before sending; the reply reaches the round-trip branch of success().
        roundTripUrl = call.request().toString()

        ApiRepo.callRetrofit(call, this, roundTripUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun getGstInfo(): PinCodeDetailsResponse? {
        val gson = Gson()
        // Gson returns null when the extra text is null.
        return gson.fromJson(intent.getStringExtra("pin_code_info"), PinCodeDetailsResponse::class.java)
    }

    private fun setVoucherActivityPojo(){
        // Fills voucherActivityPojo1 with the trip text the gateway screen shows: places, journey
        // day, times, bus type and name, phone number and bank image.
        voucherActivityPojo = voucherActivityPojo1
        voucherActivityPojo.origin = schedules.origin ?: source
        voucherActivityPojo.destination = schedules.destination ?: destination
        voucherActivityPojo.dayOfJourney = ModelPreferencesManager.getString("pref journey date day").toString()
        voucherActivityPojo.departureTime = ModelPreferencesManager.getString("pref departure time").toString()
        voucherActivityPojo.arrivalTime = ModelPreferencesManager.getString("pref arrival time").toString()
        voucherActivityPojo.busType = schedules.busType.toString()
        voucherActivityPojo.phoneNumber = ModelPreferencesManager.getPhoneNumber()
        voucherActivityPojo.imgURL = imgUrl
        voucherActivityPojo.busName = schedules.number.toString()
    }

    // Handles each API response according to the request URL it belongs to.
    override fun success(url: String, response: Any) {
        // Balance shown on request from the wallet info tap. It opens a sheet with the
        // transactional balance and, when enabled, the promotional one, then prices the fare. A
        // reply without a body or a balance does nothing.
        if (url == customerBalanceUrl) {

            try {

                val wallet = response as Wallet

                if (wallet.body != null) {
                    if (wallet.body!!.balance != null) {
                        val view = layoutInflater.inflate(R.layout.dialog_promotional_wallet, null)
                        val dialog = BottomSheetDialog(this)
                        dialog.setContentView(view)
                        // The promotional line appears only when AppData enables the promotional
                        // wallet.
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
                        // Button and icon colours follow the stored app colours when present.
                        val appColorResponse = ModelPreferencesManager.getAppColorResponse()

                        if (appColorResponse!=null){
                            val buttonColor = appColorResponse.iconsAndButtonsColor
                            val textColor = appColorResponse.textTitleColor
                            changeColorCode(buttonColor, view.findViewById<TextView>(R.id.tvClose), 10, textColor)
                            view.findViewById<ImageView>(R.id.imgBalance).setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                            view.findViewById<ImageView>(R.id.imgPromotionalBalance).setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                        }
                        dialog.show()


                        // Prices again after showing the balance, so the wallet-applied fare
                        // appears.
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
        // PhonePe status: success reports to the server and shows the ticket sheet, error and
        // decline only show a toast, and any other code is ignored.
        if (url == phonepeStatusUrl)
        {
            try {
                var phonepeStatus : PhonepeStatus = response as PhonepeStatus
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
        // For example, promotional 50.0 and balance 120.5 give 170.5 with the promotional wallet
        // on, or 120.5 without it. The method list is then rebuilt to show it.
        if (url == walletBalanceUrl) {
            try {

                var wallet: Wallet = response as Wallet
                val df = DecimalFormat("0.00")
                if (AppData.isPromotionalWallet) {
                    walletBalance = (wallet.body?.promotonalBalance ?: 0.0) + (wallet.body?.balance ?: 0.0)
                } else
                    walletBalance = wallet.body?.balance ?: 0.0
                setPaymentMethodAdpater()
            } catch (e: Exception) {

            }
        }
        // Any cast or processing error in the fare breakup reply is ignored.
        if (url == fareBreakupUrl) {

            try {
                fareBreakupResponse(response as FareBreakupModel)
            } catch (e: Exception) {
            }
        }
        // First closes any open shared dialog, then decides by the reply's keys in this order:
        // "message" (error), Razorpay keys, "passenger_details" (booked),
        // "is_techprocess3_payment", "salt" (PhonePe), and otherwise a generic gateway reply. The
        // order matters when a reply has several of these keys.
        if (url == bookTicketUrl) {
            if (this::dialog.isInitialized) dialog.let {
                if (it.isShowing)
                    it.cancel()
            }

            try {
                val jsonObject: JsonObject = response as JsonObject
                val mJSONObject: Any

                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    if (jsonObject.has("code")) {

                        // toString() keeps JSON quotes, so a numeric 443 matches here but a quoted
                        // "443" does not. Code 443 opens the wallet error dialog, whose OK is "PAY
                        // ONLINE" and whose cancel is "ADD MONEY".
                        val errorCode = jsonObject.get("code").toString()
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
                                // Any other error records a failure event for the current method
                                // and shows the message without quotes.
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
                    val merchantId = jsonObject.get("merchant_id").asString
                    val pnrNumber = jsonObject.get("pnr_number").asString
                    val razorpayPayment = jsonObject.get("is_razorpay_payment").asString
                    // The checkout opens only when the order id, decoded key and PNR are all
                    // non-empty and not the text "null", and is_razorpay_payment reads "true" in
                    // any case. Otherwise nothing happens.
                    val merchantKey = decryptMerchantId(merchantId)
                    val customerEmail = jsonObject.get("email_id").asString
                    val customerContactNumber = jsonObject.get("phone_no").asString
                    var razorpayTotalAmount = jsonObject.get("amount").asString
                    if (orderId.isNotEmpty() && orderId != "null") {
                        if (merchantKey.isNotEmpty() && merchantKey != "null") {
                            if (pnrNumber.isNotEmpty() && pnrNumber != "null" && razorpayPayment.equals("true", ignoreCase = true)) {
                                this.pnrNumber = pnrNumber
                                razorPayPayment(merchantKey, AppData.operatorName, "Ticket Booking", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png", "#3399cc", "INR", orderId, razorpayTotalAmount, customerEmail, customerContactNumber)
                            }
                        }
                    }
                } else if (jsonObject.has("passenger_details")) {

                    htmlBody = jsonObject.toString()
                    // ticket_number loses its quotes before being used as the PNR.
                    if (jsonObject.has("ticket_number")) this.pnrNumber = jsonObject.get("ticket_number").toString()
                        .replace("\"", "")
                    // origin and destination keep their JSON quotes here; onOkButtonClick strips
                    // them later.
                    val fromServe = if (jsonObject.has("origin")) jsonObject.get("origin")
                        .toString() else ""
                    val toServe =
                        if (jsonObject.has("destination")) jsonObject.get("destination")
                            .toString() else ""
                    boardingDestination = "$fromServe - $toServe"

                    // The reply is parsed into TicketDetailsModel for the booking details screen.
                    mJSONObject = Gson().fromJson(jsonObject.toString(), object : TypeToken<TicketDetailsModel>() {}.type)
                    ticketDetailsModel = mJSONObject as TicketDetailsModel

                    // The success event is recorded under the method that was chosen: "1" online,
                    // "2" phone, "3" wallet.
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
                } else if (jsonObject.has("is_techprocess3_payment")) {
                    // Opens WLCheckout only when the flag reads true.
                    var isTechPayment: Boolean =
                        jsonObject.get("is_techprocess3_payment").asBoolean
                    if (isTechPayment) openTechProcess3GateWay(jsonObject)
                }
                else if (jsonObject.has("salt")) {
                    // A reply with a salt key starts the PhonePe flow, with the PNR kept for the
                    // success report.
                    this.pnrNumber = jsonObject.get("pnr_number").asString
                    initPhonePe(jsonObject)
                }
                else {
                    // pay_gay_url is stored first so that paymentApi can post to it. With
                    // totalPayableFare exactly 0.0, the ticket sheet shows at once; otherwise
                    // paymentApi builds the gateway step.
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

                // Reply to the paymentApi post in the mode where it posts the fields itself. Any
                // text other than "Failed" is handed to PaymentGatewayActivity as the page body,
                // together with the PNR.
                htmlBody = response.toString()

                if (htmlBody != "Failed") {
                         AppData.isAddMoney = false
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
                // Code 404 with a message shows that message. Any other reply counts as accepted:
                // the PNR and discount are shown, the applied view replaces the form, and the fare
                // is priced with previousPnrNumber still set.
                if (jsonObject.has("code") && jsonObject.get("code").asInt == 404) {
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
                        findViewById<TextView>(R.id.tvPnrDiscount).text = AppData.currencyType + " " + discountAmount
                    }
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
                // Takes the first reservation entry's offer, promotion and smart miles lists,
                // keeping a list unchanged when its field is null, then rebuilds the offer types.
                // If details is missing, !! throws into the empty catch and every list stays as it
                // was.
                if (!dealForReservation.resIdDetails.isNullOrEmpty()) {
                    val details = dealForReservation.resIdDetails[0].details!!
                    if (details.offerCoupon != null) {
                        offerCouponList = details.offerCoupon ?: ArrayList()
                    }
                    if (details.promotionCoupons != null) {
                        promoCouponList = details.promotionCoupons ?: ArrayList()
                    }
                    if (details.smartMiles != null) {
                        smartMilesList = details.smartMiles ?: ArrayList()
                    }

                    if (dealForReservation.eTicketDiscount?.dealType != null) {
                        // Called to set useEDiscount.
                        getUseETicket()
                    }
                    setOffersAdapter()
                }

            } catch (e: Exception) {

            }
        }
        // The coupon is applied only when the outer code and the first result's code are both 200.
        // It is then added to couponDetails and appliedCouponList at the same index, and the fare
        // is priced. With OTP validation on, an outer 200 with any other inner code opens an OTP
        // dialog using the result's mobile and key; all other cases show the message.
        if (url == couponUrl) {
            try {

                var validateCoupon: ValidateCouponModel = response as ValidateCouponModel
                var code = validateCoupon.code
                var innerCode: Int? = 0
                var message: String? = ""
                if (validateCoupon.result != null) {
                    code = validateCoupon.code
                    innerCode = validateCoupon.result?.get(0)?.code
                }
                if (code == 200 && innerCode == 200) {
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    gone(findViewById<LinearLayout>(R.id.layout_cash_coupon))
                    visible(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
                    val couponAmount = validateCoupon.result?.get(0)?.couponAmount
                    val couponDetail = CouponDetails()
                    couponDetail.couponCode = couponCode
                    couponDetail.email = email
                    couponDetails.add(couponDetail)
                    visible(findViewById<LinearLayout>(R.id.layout_applied_coupon))
                    setAppliedCouponAdapter()
                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = couponAmount.toString()
                    appliedCoupon.couponCode = couponCode
                    // In phone mode, the contact text is stored as phone or email by pattern, and
                    // text matching neither is stored as neither.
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
                        if (code == 200 && code != null) {
                            val phoneNumber = validateCoupon.result?.get(0)?.mobile

                            // The key must be present in an OTP-required reply, because !! throws
                            // otherwise. It is sent back with the OTP.
                            key = validateCoupon.result?.get(0)?.key!!
                            DialogUtils.customMultipleButtonDialog(this,
                                getString(R.string.otpVerification),
                                "${getString(R.string.otpMessage)} $phoneNumber",
                                getString(R.string.enterOtp), getString(R.string.cancel),
                                getString(R.string.resendOtp), getString(R.string.submit), this)
                        } else {
                            message = validateCoupon.message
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
        // Same key checks as the one-way reply, but without the 443 case, the PhonePe branch or
        // the failure events. The PNR comes from round_trip_number, or from Order_Id when the fare
        // is zero.
        if (url == roundTripUrl) {
            try {
                val jsonObject = response as JsonObject
                val mJSONObject: Any

                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    // The message is shown with its JSON quotes, since it is not stripped here.
                    toast(this, jsonObject.get("message").toString())
                } else if (jsonObject.has("passenger_details")) {
                    htmlBody = jsonObject.toString()
                    val fromServe = if (jsonObject.has("origin")) jsonObject.get("origin")
                        .toString() else ""
                    val toServe =
                        if (jsonObject.has("destination")) jsonObject.get("destination")
                            .toString() else ""
                    if (jsonObject.has("round_trip_number")) {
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
                    // With a zero payable fare the ticket sheet shows directly; otherwise
                    // paymentApi builds the gateway step.
                    if (totalPayableFare == 0.0) {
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
                // The OTP reply is a list, and only its first item is read.
                var couponOtpResponse = response as List<*>
                if ((couponOtpResponse[0] as ValidateCouponOtp).code == 200 && (couponOtpResponse[0] as ValidateCouponOtp).code != null) {
                    // Closes the OTP dialog saved by onRightButtonClick, then records the coupon
                    // as a direct validation would, except that no email or phone is stored on the
                    // applied entry.
                    alertBuilder.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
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
                    if (isNetworkAvailable(this)) {

                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }

                } else {
                    // A non-200 first item shows its message, which must be non-null.
                    toast(this, (couponOtpResponse[0] as ValidateCouponOtp).message!!)
                }
            } catch (e: Exception) {

                Log.e(TAG, "exceptionMsg " + e.message)
            }
        }
    }

    /**
     * Reports the PhonePe success to the server and shows the ticket sheet without waiting for
     * that reply.
     */
    private fun getSuccessPopup() {

        val retrofitClient = APIClient.getClient(APIClient.provideOkHttpClient())!!
        val apiInterface = retrofitClient.create(ApiInterface::class.java)
        val call: retrofit2.Call<String> = apiInterface.phonePeSuccess(pnrNumber.replace("\"", ""), "true")
        phonePePaymentSuccessUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this, phonePePaymentSuccessUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        showTicketBookedDialog()

    }

    /** <h1>Open Tech Process GateWay</h1>
     * this method is used to open Tech Process payment Gateway*/
    private fun openTechProcess3GateWay(it: JsonObject) {
        val token: String = it["token"].asString.toString()
        val merchantId: String = it["merchant_id"].asString.toString()
        val custId: String = it["consumer_id"].asString.toString()
        val customerMob: String = it["consumer_mobile_no"].asString.toString()
        val customerEmail: String = it["consumer_email_id"].asString.toString()
        val amount: String = it["amount"].asString.toString()
        val paymentModStr: String = it["payment_mode"].asString.toString()
        val pnrNumber: String = it["pnr_number"].asString.toString()
        val travelDate: String = it["travel_date"].asString.toString()
        val transactionId: String = it["txn_id"].asString.toString()

        val decryptID = decryptMerchantId(merchantId)
        val baseObj = JSONObject()
        val featureObj = JSONObject()
        // Both features are switched on for every checkout opened here.
        featureObj.put("enableAbortResponse", true)
        featureObj.put("enableMerTxnDetails", true)
        baseObj.put("features", featureObj);
        val key = "AndroidSH2"
        val consumerObj = JSONObject()
        consumerObj.put("deviceId", key)
        consumerObj.put("token", token)
        consumerObj.put("paymentMode", paymentModStr)
        consumerObj.put("merchantLogoUrl", "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png")
        consumerObj.put("merchantId", decryptID)
        consumerObj.put("currency", "INR")
        consumerObj.put("consumerId", custId)
        consumerObj.put("consumerMobileNo", customerMob)
        consumerObj.put("consumerEmailId", customerEmail)
        consumerObj.put("txnId", transactionId)
        // The whole amount is sent as one item with a zero commission amount.
        val items = JSONArray()
        val item = JSONObject()
        item.put("itemId", "FIRST")
        item.put("amount", amount)
        item.put("comAmt", "0")
        items.put(item)
        consumerObj.put("items", items)
        val customStyle = JSONObject()
        customStyle.put("PRIMARY_COLOR_CODE", "#45beaa")
        customStyle.put("SECONDARY_COLOR_CODE", "#ffffff")
        customStyle.put("BUTTON_COLOR_CODE_1", "#2d8c8c")
        customStyle.put("BUTTON_COLOR_CODE_2", "#ffffff")
        consumerObj.put("customStyle", customStyle)

        baseObj.put("consumerData", consumerObj)
        WLCheckoutActivity.Init_2.open(this, baseObj)

    }

    /**
     * Sets and returns useEDiscount: "true" when the deals reply had an e-ticket deal type,
     * otherwise "false". Before deals arrive, the default empty object gives "false".
     */
    private fun getUseETicket(): String {
        if (dealForReservation?.eTicketDiscount?.dealType != null) {
            useEDiscount = "true"
        } else {
            useEDiscount = "false"
        }
        return useEDiscount
    }

    private fun previousPnrApi() {
        val retrofitClient = APIClient.getClient(APIClient.provideOkHttpClient())!!
        val apiInterface = retrofitClient.create(ApiInterface::class.java)
        // Sends the typed PNR and mobile number with the reservation id and seat list; the reply
        // is handled in the previousPnrUrl branch.
        val previousPnrCall: retrofit2.Call<JsonObject> = apiInterface.getPreviousPnr(authToken!!, previousPnrNumber, resId, seatsWithComma, phoneNumber)
        previousPnrUrl = previousPnrCall.request().toString()
        ApiRepo.callRetrofit(previousPnrCall, this, previousPnrUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun dealsForReservationApi() {
        val clientInstance = APIClient.getClient(APIClient.provideOkHttpClient())!!
        val apiInterface = clientInstance.create(ApiInterface::class.java)
        // Needs schedules and authToken from init, and the !! on the token throws if it is null.
        val dealsRequest: retrofit2.Call<DealForReservation> =
            apiInterface.dealForReservation(schedules.reservationId.toString(),
                couponType, deviceId, authToken!!, isAndroid)
        dealsUrl = dealsRequest.request().toString()
        ApiRepo.callRetrofit(dealsRequest, this, dealsUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /** <h1>To Start The Payment API</h1>
     * Passing JSON Object to get params for PAYMENT API
     * Getting String as a Response */
    private fun paymentApi(jsonObject: JsonObject) {
        // Two modes, chosen by the gateway-name check on payCharges. In one, every reply field is
        // posted to payGayUrl through Retrofit, and the returned page comes back through the
        // payGayUrl branch of success(). In the other, a self-submitting HTML form is built and
        // passed to PaymentGatewayActivity with the voucher and passenger list. The scalars
        // converter comes before Gson, so String replies arrive as raw page text.
        val gson = GsonBuilder().setLenient().create()
        val retrofit = Retrofit.Builder()
                .baseUrl(APIClient.serverUrl("http://203.0.113.2:3000/api/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson)).build()
        val hm: HashMap<String, String> = HashMap()
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)

        if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            if (!payCharges.any { it.payGayTypeName == "Rb Pass" }) {

                paymentpagehtml = "<html>" +
                        "<head>" +
                        "<meta " +
                        "http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'>" +
                        "</head>" +
                        "<body><div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
            }
        } else {

            paymentpagehtml = "<html>" +
                    "<head>" +
                    "<meta " +
                    "http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'>" +
                    "</head>" +
                    "<body><div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
        }

        payCharges.forEach {
        }

        // In form mode, pay_gay_url becomes the form action and every other key a hidden input,
        // each HTML-escaped with its quotes removed; for example, amount 150 gives name='amount'
        // value='150'. In every mode, hm receives each value: values containing "{" are
        // URL-encoded, and JSON null becomes empty text.
        for (key in jsonObject.keySet()) {
            if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            } else {

                if (key == "pay_gay_url") {
                    paymentpagehtml = paymentpagehtml +
                            "<form id='payment-form' name = 'payment-form' method='post' action='" + TextUtils.htmlEncode(jsonObject[key].toString().replace("\"","")) + "'>"
                } else {
                    paymentinnerpagehtml = paymentinnerpagehtml +
                            "<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(jsonObject[key].toString().replace("\"","")) + "'>"
                }

                // The PNR for the gateway screen comes from pnr_number in form mode.
                if (key == "pnr_number") {
                    ppnnr = jsonObject[key].toString().replace("\"","")
                }
            }

            if (jsonObject[key].toString().contains("{")) {
                val valueSplitter = jsonObject.get(key).asString.trim()
                val jsonObjValue = URLEncoder.encode(valueSplitter, "utf-8")
                hm[key] = jsonObjValue
            } else {
                hm[key] = if (jsonObject[key].toString() != "null") jsonObject[key].toString().trim().replace("\"","")
                else getString(R.string.empty).replace("\"","")
            }
        }

        if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            // payGayUrl must have been set by the booking reply. The field is then replaced by
            // this request's URL so that success() can match the page reply.
            val paymentCall: retrofit2.Call<String> = apiInterface.payment(payGayUrl!!, hm)
            payGayUrl = paymentCall.request().toString()
            ApiRepo.callRetrofit(paymentCall, this, payGayUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        } else {

            // The page posts the collected fields to the gateway as soon as it loads
            paymentpagehtml += paymentinnerpagehtml
            paymentpagehtml += "</form>" +
                    "<script type='text/javascript'>document.getElementById('payment-form').submit();</script></body></html>"

            intent = Intent(this, PaymentGatewayActivity::class.java)
            val htmlResponse = HtmlResponse()
            // This cast needs passengerList to be an ArrayList at runtime.
            val passengerList: ArrayList<Seats> = passengerList as ArrayList<Seats>
            // The voucher and passenger list travel with the intent so that the gateway screen can
            // show the trip.
            setVoucherActivityPojo()
            passengerDetailsArrayList = passengerList
            htmlResponse.htmlBody = paymentpagehtml
            intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
            intent.putExtra(getString(R.string.PNR_NUMBER), ppnnr)
            intent.putExtra("VoucherActivityPojo", voucherActivityPojo)
            intent.putExtra("PassengerList", passengerDetailsArrayList)
            startActivity(intent)

        }

    }

    /*
    Creating fare breakup list
    */

    private fun fareBreakupResponse(fareBreakupModel: FareBreakupModel) {
        // An empty or null message means success. The payable amount becomes totalPayableFare,
        // taken from fareBreakUpHash when present and never below 0, and fareBreakupList is
        // rebuilt with one row per non-zero charge or discount, ending with Total Fare. A message
        // means the server rejected the selection: it is shown, the offer inputs and cash coupon
        // details are cleared, and unless the code is 412 the fare is requested again without
        // them.
        if (fareBreakupModel.message == null || fareBreakupModel.message!!.isEmpty()) {

            fareBreakupList = arrayListOf()

            findViewById<TextView>(R.id.tv_fare_break).text = "${fareBreakupModel.paybleAmount}"

            totalPhoneBookingFare = 0.0

            // paybleAmount must be a Double. For example, -25.0 becomes 0.0 below, and when it
            // came from fareBreakUpHash with a cash coupon above zero, 25.0 is also listed as the
            // adjusted amount.
            totalPayableFare = if (fareBreakupModel.fareBreakUpHash == null) {
                fareBreakupModel.paybleAmount as Double
            } else {
                fareBreakupModel.fareBreakUpHash!!.paybleAmount as Double
            }

            if (totalPayableFare < 0) {
                totalPayableFare = 0.0
            }

            findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType}$totalPayableFare"

            try {
                // Phone booking prefers the net amount from fareBreakUpHash, then the top-level
                // one. Either replaces the shown total, and without one the phone booking line is
                // hidden.
                if (isEPhoneBooking == "true" && fareBreakupModel.fareBreakUpHash != null &&
                    fareBreakupModel.fareBreakUpHash!!.netPaybleAmountPhonebooking != null
                ) {
                    totalPhoneBookingFare =
                        fareBreakupModel.fareBreakUpHash!!.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text =
                        "${AppData.currencyType} $totalPhoneBookingFare"
                    findViewById<TextView>(R.id.tvTotalFare).text =
                        AppData.currencyType + totalPhoneBookingFare
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility =
                        View.VISIBLE
                } else if (isEPhoneBooking == "true" && fareBreakupModel.netPaybleAmountPhonebooking != null) {
                    totalPhoneBookingFare = fareBreakupModel.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text =
                        "${AppData.currencyType} $totalPhoneBookingFare"
                    findViewById<TextView>(R.id.tvTotalFare).text =
                        AppData.currencyType + totalPhoneBookingFare
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility =
                        View.VISIBLE
                } else
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility =
                        View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The adapter is bound to the new, still empty list before the rows are added below.
            setFareBreakupAdapter()

            findViewById<TextView>(R.id.operator_gst).text =
                AppData.currencyType + " " + (fareBreakupModel.serviceTaxAmount ?: 0.0)

            // base fare
            if (!(fareBreakupModel.ticketFare?.toString().isNullOrEmpty()) &&
                fareBreakupModel.ticketFare != null &&
                fareBreakupModel.ticketFare.toString() != "0" &&
                fareBreakupModel.ticketFare.toString() != "0.0"
            ) {
                // Each row is added only when its value is non-null and its text is neither "0"
                // nor "0.0"; the rows keep this order in the list.
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Base Fare"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.ticketFare.toString()
                fareBreakupList.add(fareBreakup)

                findViewById<TextView>(R.id.base_fare).text =
                    AppData.currencyType + " " + fareBreakupModel.ticketFare.toString()
            }

            // ebookingdiscount
            if (fareBreakupModel.ebookingDiscount != null &&
                fareBreakupModel.ebookingDiscount.toString() != "0" &&
                fareBreakupModel.ebookingDiscount.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.ebookingDiscount.toString()
                fareBreakupList.add(fareBreakup)
            }

            // cash coupon
            if (fareBreakupModel.cashCoupon != null &&
                fareBreakupModel.cashCoupon.toString() != "0" &&
                fareBreakupModel.cashCoupon.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Cash Coupon"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.cashCoupon.toString()
                fareBreakupList.add(fareBreakup)
            }

            // offer coupon / promo coupon
            if (fareBreakupModel.offerDiscount != null &&
                fareBreakupModel.offerDiscount.toString() != "0" &&
                fareBreakupModel.offerDiscount.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Offer Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.offerDiscount.toString()
                fareBreakupList.add(fareBreakup)
            }

            // previous pnr discount
            if (fareBreakupModel.previousPnrDiscount != null &&
                fareBreakupModel.previousPnrDiscount.toString() != "0" &&
                fareBreakupModel.previousPnrDiscount.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Prev PNR Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.previousPnrDiscount.toString()
                fareBreakupList.add(fareBreakup)
            }

            // smart miles discount
            if (fareBreakupModel.smartMilesDisc != null &&
                fareBreakupModel.smartMilesDisc.toString() != "0" &&
                fareBreakupModel.smartMilesDisc.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Smart Miles Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.smartMilesDisc.toString()
                // The smart miles discount is stored because both booking requests send it.
                smartMilesDiscount = fareBreakupModel.smartMilesDisc.toString()
                fareBreakupList.add(fareBreakup)
            }

            // privilege card discount
            if (fareBreakupModel.privilegeCardDiscount != null &&
                fareBreakupModel.privilegeCardDiscount.toString() != "0" &&
                fareBreakupModel.privilegeCardDiscount.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Privilege Card Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.privilegeCardDiscount.toString()
                fareBreakupList.add(fareBreakup)
            }

            // Bus Operator GST
            if (AppData.subDomainName != getString(R.string.abc_subdomain)) {
                // The operator GST row is left out for one sub-domain; the tax label above is set
                // in every case.
                if (fareBreakupModel.serviceTaxAmount != null &&
                    fareBreakupModel.serviceTaxAmount.toString() != "0" &&
                    fareBreakupModel.serviceTaxAmount.toString() != "0.0"
                ) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = "Bus Operator GST"
                    fareBreakup.value = AppData.currencyType + " " +
                            fareBreakupModel.serviceTaxAmount.toString()
                    fareBreakupList.add(fareBreakup)
                }
            }

            // transactionCharges
            if (fareBreakupModel.transactionCharges != null &&
                fareBreakupModel.transactionCharges.toString().trim() != "0" &&
                fareBreakupModel.transactionCharges.toString().trim() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Transaction Charges"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.transactionCharges.toString()
                fareBreakupList.add(fareBreakup)
            }

            // convenience charge
            if (fareBreakupModel.ccCharges != null &&
                fareBreakupModel.ccCharges.toString() != "0" &&
                fareBreakupModel.ccCharges.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Convenience Charges"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.ccCharges.toString()
                fareBreakupList.add(fareBreakup)
            }

            // promotional wallet
            if (fareBreakupModel.usablePromotionalBalance != null &&
                fareBreakupModel.usablePromotionalBalance.toString().trim() != "0" &&
                fareBreakupModel.usablePromotionalBalance.toString().trim() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Promotional Balance"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.usablePromotionalBalance.toString()
                fareBreakupList.add(fareBreakup)
            }

            // pre post balance
            if (fareBreakupModel.prePostBalance != null &&
                fareBreakupModel.prePostBalance.toString().trim() != "0" &&
                fareBreakupModel.prePostBalance.toString().trim() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Pre Post Balance"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.prePostBalance.toString()
                fareBreakupList.add(fareBreakup)
            }

            // wallet balance
            if (isWalletBooking == "true") {
                // The wallet row appears only for wallet bookings, which include phone booking.
                if (fareBreakupModel.walletBalance != null &&
                    fareBreakupModel.walletBalance.toString().trim() != "0" &&
                    fareBreakupModel.walletBalance.toString().trim() != "0.0"
                ) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = "Wallet Balance"
                    fareBreakup.value = AppData.currencyType + " " +
                            fareBreakupModel.walletBalance.toString()
                    fareBreakupList.add(fareBreakup)
                }
            }

            // cancel protect
            if (isCancelProtect) {
                // The cancel protect row appears whenever the option is on and a charge is
                // present, even when that charge is zero.
                if (fareBreakupModel.cancelProtectCharge != null) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = getString(R.string.cancelProtect)
                    fareBreakup.value = AppData.currencyType + " " +
                            fareBreakupModel.cancelProtectCharge.toString()
                    fareBreakupList.add(fareBreakup)
                }
            }

            // if fare adjusted greater than ticket price
            if (fareBreakupModel.fareBreakUpHash != null &&
                (fareBreakupModel.fareBreakUpHash!!.paybleAmount as Double) < 0.0 &&
                fareBreakupModel.cashCoupon != null &&
                (fareBreakupModel.cashCoupon as Double) > 0.0
            ) {
                // For example, a payable amount of -40.0 from the hash with a cash coupon of 100.0
                // shows 40.0 as the adjusted amount.
                val fareBreakup = FareBreakup()
                fareBreakup.title = getString(R.string.adjustedAmount)
                fareBreakup.value = AppData.currencyType + " " +
                        ((fareBreakupModel.fareBreakUpHash!!.paybleAmount as Double) * -1)
                fareBreakupList.add(fareBreakup)
            }

            // total fare
            val fareBreakup = FareBreakup()
            // Total Fare always comes last and uses the clamped amount.
            fareBreakup.title = "Total Fare"
            fareBreakup.value = "${AppData.currencyType} $totalPayableFare"
            fareBreakupList.add(fareBreakup)

            findViewById<TextView>(R.id.total_payable).text =
                "${AppData.currencyType} $totalPayableFare"

        } else {
            val context: Context = this
            toast(context, fareBreakupModel.message.toString())

            // When the privilege card section is visible, the field is cleared and the message is
            // shown a second time.
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility == View.VISIBLE) {
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(context, fareBreakupModel.message.toString())
            }

            // With no ID proof, the promotion list is redrawn, the promo code dropped, and
            // showPromotionValidation runs only if isFareBreakupFail was set by applying. With an
            // ID, it runs only when isAlreadyPopShowing is false, which means online payment.
            if (offerSelected) {
                try {
                    if (promoCouponUserID.isEmpty()) {
                        if (promoCouponList.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                            setPromoCouponAdapter(promoCouponList)
                        } else {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).text =
                                getString(R.string.promotion_coupons_not_found)
                        }
                        promoCoupon = ""

                        offerSelected = false
                        useEDiscount = getUseETicket()
                        if (isFareBreakupFail)
                            showPromotionValidation(fareBreakupModel)
                    } else if (promoCoupon.isNotEmpty() && !isAlreadyPopShowing) {
                        showPromotionValidation(fareBreakupModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Offer, card and promotion inputs and cash coupon details are all cleared, so the
            // retry below is priced without them.
            offerCoupon = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            useEDiscount = getUseETicket()
            couponDetails.clear()

            findViewById<AppCompatTextView>(R.id.moreOfferTV).visible()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()

            // Code 412 stops the retry. Any other code sends the fare breakup again with the
            // cleared selection, and showPromotionValidation may already have sent one.
            if (fareBreakupModel.code != 412) {
                if (context.isNetworkAvailable())
                    fareBreakupApi()
                else
                    context.noNetworkToast()
            }
        }
    }

    /**
     * Shows the server message in an OK dialog, redraws the promotion list and asks for the fare
     * again.
     */
    private fun showPromotionValidation(fareBreakupModel: FareBreakupModel) {

        try {
            val message = fareBreakupModel.message!!
            alertDialog = DialogUtils.showOkDialog(
                this,
                "",
                message,
                true,
                "OK",
                this
            )

        } catch (e: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)

        }
        setPromoCouponAdapter(promoCouponList)
        if (isNetworkAvailable(this)) {
            fareBreakupApi()
        } else {
            noNetworkToast(
                this
            )
        }
    }

    /**
     * Shows the error, records a failure event for the current method ("1", "2" or "3"), and
     * closes the shared dialog if it is open.
     */
    override fun error(error: String) {
        toast(this, error)
        if (payMethodId != null && payMethodId.equals("1")) {
            updateFirebase(
                "bookonline",
                "bookOnlineFailure", this
            )
        } else if (payMethodId != null && payMethodId.equals("2")) {
            updateFirebase(
                "phonebooking",
                "phoneBookingFailure", this
            )
        } else if (payMethodId != null && payMethodId.equals("3")) {
            updateFirebase(
                "walletbooking",
                "walletBookingFailure", this
            )
        }
        try {
            if (this::dialog.isInitialized && dialog.isShowing) dialog.cancel()

        } catch (e: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)

        }
    }

    /**
     * Handles a failed call the same way as error(): toast, failure event for the method, and
     * closing the shared dialog.
     */
    override fun failure(message: String, url: String) {
        // failures reported from a "conpay" url are ignored
        if (!url.contains("conpay")){
            toast(this, message)
            if (payMethodId != null && payMethodId.equals("1")) {
                updateFirebase(
                    "bookonline",
                    "bookOnlineFailure", this
                )
            } else if (payMethodId != null && payMethodId.equals("2")) {
                updateFirebase(
                    "phonebooking",
                    "phoneBookingFailure", this
                )
            } else if (payMethodId != null && payMethodId.equals("3")) {
                updateFirebase(
                    "walletbooking",
                    "walletBookingFailure", this
                )
            }
            try {
                if (this::dialog.isInitialized && dialog.isShowing) dialog.cancel()

            } catch (e: java.lang.Exception) {

            }
        }
    }

    // OK button on dialog
    override fun okClick() {
        // The popup chain: OK on the first popup goes to the return-trip popup, and OK on that one
        // goes to the confirmation sheet. Each step runs only if the shared dialog is still
        // showing.
        if (dialogType == getString(R.string.popupDetailsDialog)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()

                showPopUpDetailsOnReturnTrip()

            }
        } else if (dialogType == getString(R.string.popupDetailsReturnTripDialog)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
                showDialog()
            }
        } else if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            // OK on a CONFIRM_BOOKING dialog books directly.
            onConfirmBookingPressed()
        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            // OK is the "PAY ONLINE" button of the wallet error. It switches back to online
            // payment with the first gateway, shows the picker and prices again.
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            setPaymentMethodAdpater()
            payGayType = if (paymentOptionList.isNotEmpty()) {
                paymentOptionList[0].payGayTypeId
            } else {
                null
            }
            isWalletBooking = "false"
            isEPhoneBooking = "false"
            visible(findViewById<LinearLayout>(R.id.layout_payment_option))
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast(
                    this
                )
            }

        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            // OK on the exclude-wallet dialog only closes it and keeps the wallet or phone choice.
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }

    private fun onConfirmBookingPressed() {
        // The round-trip request is used only when the app is in round-trip mode and a return date
        // exists; every other case books one way.
        if (AppData.isRoundTrip()) {
            if (returnDate.isNotEmpty()) {
                if (isNetworkAvailable(this)) {
                    roundTripApi()
                } else {
                    noNetworkToast(
                        this
                    )
                }
            } else {
                if (isNetworkAvailable(this)) {
                    bookETicketApi()
                } else {
                    noNetworkToast(
                        this
                    )
                }
            }
        } else {
            if (isNetworkAvailable(this)) {
                bookETicketApi()
            } else {
                noNetworkToast(
                    this
                )
            }
        }
    }

    // Cancel button on Dialog
    override fun cancelClick() {
        // Cancel on any of these dialogs closes the shared dialog when it is open.
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
        if (dialogType == getString(R.string.popupDetailsDialog)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
        if (dialogType == getString(R.string.popupDetailsReturnTripDialog)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }

        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            // Cancel on the wallet error is the "ADD MONEY" button: it opens AddMoneyActivity with
            // the payable amount. RESULT_OK is -1, and a negative request code means no result
            // comes back to onActivityResult.
            intent = Intent(this, AddMoneyActivity::class.java)
            intent.putExtra("amount", totalPayableFare)
            intent.putExtra("isFromBooking", true)
            startActivityForResult(intent, RESULT_OK)
        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            // Cancel on the exclude-wallet dialog switches back to online payment: first method
            // row selected, first gateway, picker shown when there are at least two, then the fare
            // is priced again.
            lastSelectedPositionPaymentMethod = 0
            isWalletBooking = "false"
            isEPhoneBooking = "false"
            payGayType = if (paymentOptionList.isNotEmpty()) {
                paymentOptionList[0].payGayTypeId
            } else {
                null
            }
            layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this,
                this,
                paymentMethodList,
                lastSelectedPositionPaymentMethod,walletBalance.toString()
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            if (paymentMethodList.size > 0) {
                payMethodId = paymentMethodList[0].payGayTypeId
            }
            if (paymentOptionList.size > 1) {
                visible(findViewById<LinearLayout>(R.id.layout_payment_option))
            } else {
                gone(findViewById<LinearLayout>(R.id.layout_payment_option))
            }

            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            }
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast(
                    this
                )
            }
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }

        } else {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }

    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        // Generic dialog button: it only cancels that dialog.
        alertDialog?.cancel()
    }

    /**
     * Opens booking details with the parsed ticket, PNR and route text. The route loses its JSON
     * quotes; for example, "\"A\" - \"B\"" becomes "A - B".
     */
    override fun onOkButtonClick() {
        intent = Intent(this, BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination.replace("\"", ""))
        intent.putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel as Serializable?)
        intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        intent.putExtra(getString(R.string.showGooglePlayInAppReview), true)
        intent.putExtra(getString(R.string.is_payment_details_activity), true)
        startActivity(intent)
    }

    /**
     * Asks for ID proof for a promotion coupon. Save stores the text as promoCouponUserID and
     * sends the fare breakup with offerSelected and isFareBreakupFail set, so a rejection resets
     * the promotion list. Cancel drops the promo code and prices again. Taps outside do not close
     * it, and it replaces the shared dialog field.
     */
    fun showpromoDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etNumber = dialogView.findViewById<TextInputEditText>(R.id.etIDNumber)
        val tvSave = dialogView.findViewById<TextView>(R.id.text_save)
        val tvCancel = dialogView.findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.text_cancel)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(dialogView)

        tvSave.setOnClickListener {
            if (this.isNetworkAvailable()) {
                // Save does nothing without a network except show a toast, and the dialog stays
                // open.
                promoCouponUserID = etNumber.text!!.toString()
                dialog.dismiss()
                offerSelected = true
                isFareBreakupFail = true
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
        }
        tvCancel.setOnClickListener {
            if (promoCouponList.isNotEmpty()) { // in case coupons are available
                findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                setPromoCouponAdapter(promoCouponList)
            } else { // in case coupons are empty
                findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).text =
                    getString(R.string.promotion_coupons_not_found)
            }
            promoCoupon = ""
            useEDiscount = getUseETicket()
            if (this.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            dialog.dismiss()
        }
        // Assigned before show, so both button handlers find the shared dialog initialised.
        dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * Same layout and button behaviour as showpromoDialog, except that the empty-list text is
     * written inline.
     */
    fun showPaymentConfirmDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etNumber = dialogView.findViewById<TextInputEditText>(R.id.etIDNumber)
        val tvSave = dialogView.findViewById<TextView>(R.id.text_save)
        val tvCancel = dialogView.findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.text_cancel)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(dialogView)

        tvSave.setOnClickListener {
            if (this.isNetworkAvailable()) {
                promoCouponUserID = etNumber.text!!.toString()
                dialog.dismiss()
                offerSelected = true
                isFareBreakupFail = true
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
        }
        tvCancel.setOnClickListener {
            if (promoCouponList.isNotEmpty()) { // in case coupons are available
                findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                setPromoCouponAdapter(promoCouponList)
            } else { // in case coupons are empty
                findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
            }
            promoCoupon = ""
            useEDiscount = getUseETicket()
            if (this.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            dialog.dismiss()
        }
        dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * The center button of the OTP dialog asks for a new OTP; the name, email and phone arguments
     * are not used.
     */
    override fun onCenterButtonClick(name: String, email: String, phone: String) {
        if (isNetworkAvailable()) {
            resendOtpApi()
        } else {
            noNetworkToast()
        }
    }

    override fun onRightButtonClick(
        otp: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String
    ) {
        // Keeps the OTP dialog so that the OTP reply can close it. An empty OTP shows a toast and
        // sends nothing.
        alertBuilder = builder

        if (otp.isEmpty()) {
            toast("Please enter OTP")
        } else {
            if (isNetworkAvailable()) {
                validateCouponOtpApi(otp)
            } else {
                noNetworkToast()
            }
        }

    }

    /**
     * Phone booking always turns cancel protect off and hides it. Otherwise AppData decides: off
     * and hidden when not offered, shown and checked when offered, and disabled when mandatory.
     * Each call checks the box again, so an earlier uncheck by the user is undone.
     */
    private fun cancelProtectLayout() {
        if (isEPhoneBooking == "true") {
            findViewById<LinearLayout>(R.id.layout_cancel_protect).gone()
            findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = false
            isCancelProtect = false
        } else {

            if (!AppData.isCancelProtect()) {
                findViewById<LinearLayout>(R.id.layout_cancel_protect).gone()
                findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = false
                isCancelProtect = false
            } else {
                findViewById<LinearLayout>(R.id.layout_cancel_protect).visible()
                isCancelProtect = true
                findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = true

                if (AppData.isCancelProtectMandatory()) {
                    findViewById<CheckBox>(R.id.chkCancelProtect).isEnabled = false
                }
            }
        }


    }

    /**
     * Reports the Razorpay payment id with the PNR, quotes removed, and shows the ticket sheet at
     * once without waiting for the report.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        firebaseLogEvent(this, "payment_details", "payment_success", "razorpay payment success")
        val request = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
        val callRazorPaySuccess = request.razorPaySuccess(
            pnrNumber.replace("\"", ""),
            paymentData?.paymentId.toString(),
            "true"
        )
        razorPayPaymentSuccessUrl = callRazorPaySuccess.request().toString()
        ApiRepo.callRetrofit(
            callRazorPaySuccess, this, razorPayPaymentSuccessUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this
        )

        showTicketBookedDialog()
    }

    /**
     * Reports the failure with the PNR and order id, then shows a payment failed dialog that only
     * its okay button closes.
     */
    override fun onPaymentError(p0: Int, p1: String?, paymentData: PaymentData?) {
        firebaseLogEvent(this, "payment_details", "payment_failed", "razorpay payment failed")
        val request = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
        val callRazorPayFailure = request.razorPayFailure(
            pnrNumber.replace("\"", ""),
            orderId.toString(),
            "true"
        )
        razorPayPaymentFailureUrl = callRazorPayFailure.request().toString()
        ApiRepo.callRetrofit(
            callRazorPayFailure, this, razorPayPaymentFailureUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this
        )

        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = LayoutInflater.from(this)
        val alertView = inflater.inflate(R.layout.dialog_feedback, null)
        alertDialog.setCancelable(false)
        alertView.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
        alertView.findViewById<TextView>(R.id.tvContent)
            .setText(getString(R.string.paymentFailed))
        alertView.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        alertView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            alertDialog.cancel()
        }
        alertDialog.setView(alertView)
        alertDialog.show()
    }

    /**
     * Base64-decodes the text and reads the bytes as UTF-8; no key is involved.
     */
    private fun decryptToBase64(encrypted: String): String {
        val decryptedByteArray = Base64.decode(encrypted.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        return String(decryptedByteArray, Charsets.UTF_8)
    }

    /**
     * Base64-encodes the UTF-8 bytes with DEFAULT flags, which add line breaks; for example, "abc"
     * gives "YWJj" followed by a newline.
     */
    private fun encryptToBase64(encrypted: String): String {
        val encryptedByteArray = Base64.encode(encrypted.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        return String(encryptedByteArray, Charsets.UTF_8)
    }

    // Decodes the id and strips the base64 of sub domain plus server date from it
    private fun decryptMerchantId(encrypted: String): String {
        // The suffix is the base64 of the sub-domain plus the server date without dashes, trimmed
        // so the trailing newline is gone. Every occurrence of it is removed from the decoded id;
        // for example, decoded text "KEY" followed by the suffix returns "KEY".
        val suffix = encryptToBase64(
            AppData.subDomainName.trim().toString() + AppData.serverDate.replace("-", "")
                .trim().toString()
        ).trim().toString()

        return decryptToBase64(encrypted).trim().toString().replace(suffix, "")
    }

  /**
   * Reads the |-separated msg, takes its fourth field as the PNR, and posts the whole msg
   * base64-encoded to the server without handling the reply. Then it shows a payment failed
   * dialog. A msg with fewer than four fields throws and is swallowed before the dialog appears.
   */
  override fun wlCheckoutPaymentError(response: JSONObject) {
    // Code to be  executed on Payment faliure
    try {
      val errorResponse = response.get("msg").toString()
      val list = errorResponse.split("|")
      // The raw msg is encoded before sending, so the server receives every field.
      val encryptValue = encryptToBase64(errorResponse)

      val okHttpClient: OkHttpClient = APIClient.provideOkHttpClient()
      val api: ApiInterface = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
      pnrNumber = list[3]
      // Sent with enqueue and empty callbacks, outside ApiRepo, so no progress bar or success()
      // routing is involved.
      val request: Call<String> = api.conPayTechProcess3Api(list[3], encryptValue, true)
      request.request().toString()
      request.enqueue(object : Callback<String> {
        override fun onResponse(call: Call<String>, response: Response<String>) {
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
        }
      })

      val builder = AlertDialog.Builder(this)
      val dialog = builder.create()
      val layout = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
      dialog.setCancelable(false)
      val ivIcon = layout.findViewById<ImageView>(R.id.img_icon)
      ivIcon.setImageResource(R.drawable.ic_right)
      val tvContent = layout.findViewById<TextView>(R.id.tvContent)
      tvContent.text = getString(R.string.paymentFailed)
      val btnOkay = layout.findViewById<Button>(R.id.btn_okay)
      btnOkay.text = getString(R.string.okay)
      layout.findViewById<Button>(R.id.btn_okay).setOnClickListener {
        dialog.cancel()
      }
      dialog.setView(layout)
      dialog.show()
    } catch (e: Exception) {
    }
  }

  /**
   * Sends the same report as the error callback, then decides the outcome from the first field. A
   * msg with fewer than four fields throws here.
   */
  override fun wlCheckoutPaymentResponse(response: JSONObject) {
    val errorResponse = response.get("msg").toString()
    val list = errorResponse.split("|")
    val encryptValue = encryptToBase64(errorResponse)

    val okHttpClient: OkHttpClient = APIClient.provideOkHttpClient()
    val api: ApiInterface = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
    // The PNR is the fourth |-separated field; for example, "a|b|c|P1" gives "P1".
    pnrNumber = list[3]
    val request: Call<String> = api.conPayTechProcess3Api(pnrNumber, encryptValue, true)
    request.request().toString()
    request.enqueue(object : Callback<String> {
      override fun onResponse(call: Call<String>, response: Response<String>) {
      }

      override fun onFailure(call: Call<String>, t: Throwable) {
      }
    })

    // "0300" is the status code of a successful transaction
    if (list[0] == "0300") {
      showTicketBookedDialog()
    } else {
      val builder = AlertDialog.Builder(this)
      val dialog = builder.create()
      val layout = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
      dialog.setCancelable(false)
      val ivIcon = layout.findViewById<ImageView>(R.id.img_icon)
      ivIcon.setImageResource(R.drawable.ic_right)
      val tvContent = layout.findViewById<TextView>(R.id.tvContent)
      tvContent.text = getString(R.string.paymentFailed)

      val btnOkay = layout.findViewById<Button>(R.id.btn_okay)
      btnOkay.text = getString(R.string.okay)
      layout.findViewById<Button>(R.id.btn_okay).setOnClickListener {
        dialog.cancel()
      }
      dialog.setView(layout)
      dialog.show()
    }
  }

  /**
   * Pending delayed price refresh started in onResume. onPause cancels it so it cannot run while
   * the screen is paused.
   */
  private var fareBreakupJob: Job? = null

  override fun onResume() {
    super.onResume()

    // Prices the fare again 2 seconds after each resume, including the first resume after onCreate
    // and every return from a gateway screen.
    fareBreakupJob = GlobalScope.launch(Dispatchers.Main) {
      delay(2000)
      fareBreakupApi()
    }

  }

  override fun onPause() {
    // Cancelling before super.onPause stops a refresh that has not started yet.
    fareBreakupJob?.cancel()
    super.onPause()
  }

  /**
   * Sheet listing the current fareBreakupList and payable total; a non-zero phone booking total
   * adds its own line.
   */
  private fun showFareBreakupDialog() {
    val view : View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_fare_breakup,null)

    // UI objects
    val totalPayableValueTV : TextView = view.findViewById(R.id.totalPayableValueTV)
    val cancelIV : ImageView = view.findViewById(com.pelvemex.mba.charteredbus.R.id.cancelIV)
    val fareRV : RecyclerView = view.findViewById(R.id.fareRV)

    totalPayableValueTV.text =  AppData.currencyType + " " + totalPayableFare

    // adapter
    fareRV.adapter = FareBreakupAdapter(this,this,fareBreakupList)
    // The phone booking line appears only after a fare breakup set a net phone amount.
    if(totalPhoneBookingFare != 0.0)
    {
      visible(view.rootView.findViewById(R.id.layout_netpayable_phonebook))
      view.rootView.findViewById<TextView>(R.id.total_payable_phonebook).text = totalPhoneBookingFare.toString()
    }

    // bottom sheet view
    val bottomSheetOfferDialog : BottomSheetDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
    bottomSheetOfferDialog.setContentView(view)
    bottomSheetOfferDialog.show()

    cancelIV.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
    }
  }

  /**
   * Sheet with the available coupons. When both kinds exist, promotion coupons win, because their
   * type and adapter are set after the offer ones. A typed code is applied through
   * applyCouponeCode by selectedOfferType, so with no coupons at all the earlier type stays.
   */
  private fun showOffersDialog() {
    val view : View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_fare_offers,null)

    // UI objects
    val fareRV : RecyclerView = view.findViewById(R.id.fareRV)

    // adapter

    if (offerCouponList.size > 0) {
      selectedOfferType = "Offer Coupons"
      fareRV.adapter = OfferCouponAdapterNew(this,this,offerCouponList,lastSelectedPositionOffers)
    }
    if (promoCouponList.size > 0) {
      selectedOfferType = "Promotion Coupons"
      fareRV.adapter = PromotionalCouponAdapterNew(this,this,promoCouponList,offerLastSelectedPosition)
    }

    // bottom sheet view
    bottomSheetOfferDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
    // The sheet is kept in the field so that applying a coupon can dismiss it.
    bottomSheetOfferDialog!!.setContentView(view)
    bottomSheetOfferDialog!!.show()

    bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.cancelIV)!!.setOnClickListener {
      bottomSheetOfferDialog!!.dismiss()
    }


    // The "more offers" view shows inside the sheet only when at least one coupon exists.
    if(offerCouponList.size > 0 || promoCouponList.size > 0)
      visible(bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.moreOfferTV)!!)
    else
      gone(bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.moreOfferTV)!!)

    // apply button
    bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.couponET)!!.addTextChangedListener(object :
      TextWatcher {
      // The apply text turns blue when a code is typed and grey when the field is empty.
      override fun afterTextChanged(p0: Editable?) {
        if(p0.toString().isNotEmpty())
          bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.applyTV)!!.setTextColor(ContextCompat.getColor(this@PaymentDetailsActivity,R.color.charted_blue))
        else
          bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.applyTV)!!.setTextColor(ContextCompat.getColor(this@PaymentDetailsActivity,R.color.light_greyish))
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

    })
    bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.applyTV)!!.setOnClickListener {
      // A blank code only shows a toast.
      if(bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.couponET)!!.text!!.isBlank())
      {
        toast(this@PaymentDetailsActivity,getString(R.string.please_enter_coupon_code))
      } else {
        val text = bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.couponET)!!.text!!.toString()
        applyCouponeCode(text)
      }
    }
  }

  /**
   * Last step of the confirm chain. The okay button dismisses the sheet and calls
   * onConfirmBookingPressed; close and cancel only dismiss it.
   */
  private fun showChartedConfirmationDialog() {
    val view : View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_fare_confirm_ticket,null)
    val bottomSheetOfferDialog : BottomSheetDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
    bottomSheetOfferDialog.setContentView(view)
    bottomSheetOfferDialog.show()
    // The note shows the contact email and mobile number, with an empty string for either when it
    // is missing.
    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.messageTV)!!.text =
      Html.fromHtml("Note: This booking is valid for <b>10 min</b> only. Please complete the payment to avoid cancellation.<br><br>On confirmation, you will receive the details on your registered mail ID <b>"+
      (contactDetails?.email ?: getString(R.string.empty)) +"</b> and number <b>"+
      (contactDetails?.mobileNumber ?: getString(R.string.empty)) +"</b>")

    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.cancelIV)!!.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
    }

    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.closeTV)!!.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
    }

    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.okayTV)!!.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
      onConfirmBookingPressed()
    }

  }

  /**
   * Success sheet that cannot be cancelled. Its only way out is View Ticket, which opens booking
   * details.
   */
  private fun showTicketBookedDialog() {
    val view : View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_booked_successfully,null)
    val bottomSheetOfferDialog : BottomSheetDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
    bottomSheetOfferDialog.setContentView(view)
    bottomSheetOfferDialog.show()
    bottomSheetOfferDialog.setCancelable(false)

    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.viewTicketTV)!!.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
      onOkButtonClick()
    }
  }

    override fun onLeftButtonClick() {

    }

    /**
     * Applies a code typed in the offers sheet by the same rules as tapping a coupon row. For
     * offer coupons, the round-trip flag is found by code in offerCouponList, ignoring case. For
     * promotion coupons, the isRoundTripForOffer and isAllTrip values from earlier are used as
     * they are.
     */
    private fun applyCouponeCode(coupon: String){

        if (selectedOfferType == "Offer Coupons") {
            findViewById<TextView>(R.id.offer_clear).visible()
            findViewById<View>(R.id.offerCouponsNew).rootView
                .findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
            findViewById<View>(R.id.offerCouponsNew).rootView
                .findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
            findViewById<View>(R.id.offerCouponsNew).rootView
                .findViewById<TextView>(R.id.tvPromotionCouponCode).text = coupon
            offerCoupon = coupon
            // With no matching coupon this gives "null", which counts as not round-trip: it is
            // rejected on a round trip and applied on a one-way trip.
            isRoundTripForOffer = offerCouponList.firstOrNull { it.couponCode.equals(coupon, ignoreCase = true) }?.isRoundTrip.toString()
            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                if (isRoundTripForOffer == "true") {

                    findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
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
                    // Rejection clears the selection and redraws the list, but offerCoupon keeps
                    // the typed code for the fare breakup below.
                    lastSelectedPositionOffers = -1
                    if (offerCouponList.isNotEmpty())
                        setOfferCouponAdapter(offerCouponList, coupon)
                    if( isNetworkAvailable() ){
                        fareBreakupApi()
                    }else{
                        noNetworkToast()
                    }
                }
            }
            else {

                try
                {
                    // On a one-way trip, a round-trip coupon shows a warning; the applied label
                    // and the fare request below still run.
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
                findViewById<View>(R.id.promotionalCouponsNew)
                    .findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                findViewById<TextView>(R.id.offer_clear).visible()
                findViewById<View>(R.id.promotionalCouponsNew)
                    .findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
                findViewById<View>(R.id.promotionalCouponsNew)
                    .findViewById<TextView>(R.id.tvPromotionCouponCode).text = coupon
                // The typed code becomes the promotion coupon before any trip check.
                promoCoupon = coupon
                if (AppData.isRoundTrip() && returnDate.isNotEmpty())
                {
                    if (isRoundTripForOffer == "true")
                    {
                        // A true "promotion coupon" preference opens the ID-proof dialog, whose
                        // Save sends the fare breakup.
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
                    else
                    {
                        // Rejected on a round trip: the selection is cleared, but the fare is
                        // still priced with the typed code set.
                        toast(getString(R.string.this_offer_coupon_is_not_applicable_for_round_trip))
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
                    // On a one-way trip, a round-trip-only coupon that is not all-trip is
                    // rejected, and the return stops here so no fare request is sent.
                    if( isRoundTripForOffer == "true" && isAllTrip == "false" ){
                        toast(getString(R.string.this_offer_coupon_is_not_applicable_for_one_way_trip))

                        offerLastSelectedPosition = -1
                        setPromoCouponAdapter(promoCouponList)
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

                        // Marks the promotion as sent so that a rejection from the fare breakup
                        // resets the promotion list and may show its message.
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
