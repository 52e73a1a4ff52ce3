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

// Payment details screen; holds the booking, coupon and payment state.
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private var gstId: String = ""
    private var gstName: String = ""
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var passengerList: MutableList<Seats> = arrayListOf()
    /**
     * Fields ending in Return mirror their onward-leg counterparts for the return journey and
     * start empty.
     */
    private var passengerListReturn: MutableList<Seats> = arrayListOf()
    private var fareBreakupList: MutableList<FareBreakup> = arrayListOf()
    private var appliedCouponList: MutableList<AppliedCoupon> = arrayListOf()
    /**
     * These start as empty objects rather than null, so reads made before any data arrives see
     * defaults instead of throwing.
     */
    private var seatDetails: SeatDetails = SeatDetails()
    private var contactDetails: Contacts = Contacts()
    private var originId: String = ""
    private var destinationId: String = ""
    private var resId: String = ""
    private var boardingAt: String = ""
    private var boardingAtReturn: String = ""
    private var dropOff: String = ""
    private var dropOffReturn: String = ""
    private var seats: String = ""
    private var voucherActivityPojo: VoucherActivityPojo? = null
    private var seatsReturn: String = ""
    private var nativeAppType: String = "10"
    /**
     * These flags are held as the strings "true" and "false", not as Boolean, so any check on them
     * must compare text; a value other than these two strings matches neither.
     */
    private var isMobileApp: String = "true"
    private var isRoundTrip: String = "false"
    private var isSmartMiles: String = "false"
    private var isWakeupOn: Boolean = false
    private var returnResId: String = ""
    private var deviceId: String = ""
    private var bookTicketUrl: String? = null
    private var fareBreakupUrl: String? = null
    private var roundTripUrl: String? = null
    /**
     * The dialog and bottom sheet references stay null until a dialog is created, so every use
     * must handle null.
     */
    private var dialog: AlertDialog? = null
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
    private var walletBalanceUrl: String = ""
    /**
     * Starts at 0.0; until it is set, the wallet balance reads as zero.
     */
    private var walletBalance: Double = 0.0
    private var v_bank: String = ""
    private var boardingPoint: Stage? = null
    private var boardingPointReturn: Stage? = null
    private var dropOffPoint: Stage? = null
    private var dropOffPointReturn: Stage? = null
    private var schedules: Result? = null
    private var schedulesReturn: Result? = null
    private var isEPhoneBooking: String = "false"
    private var isWalletBooking: String = "false"
    private var authToken: String = ""
    private var customerBalanceUrl: String? = null
    private var isWalletPromotional: String = "false"
    /**
     * Kept as text starting at "0.0", while totalPayableFare below holds the numeric amount; the
     * two are separate fields and are not linked by the declarations themselves.
     */
    private var totalFare: String = "0.0"
    /**
     * A value of -1 means nothing has been selected yet in the matching list; any valid selection
     * is 0 or greater.
     */
    private var offerLastSelectedPosition: Int = -1
    private var lastSelectedPositionOffers: Int = -1
    private var lastSelectedPositionPaymentMethod: Int = -1
    private var lastPositionOfferType: Int = -1
    private var alertBuilder: AlertDialog? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Declared with val, so these fixed values cannot be reassigned anywhere in the activity.
     */
    private val isPrimary: Boolean = true
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    private var htmlBody: String = ""
    private var pnrNumber: String = ""
    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""
    private var seatNumber: String? = null
    private var totalPayableFare: Double = 0.0
    private var offerTypeAdapter: OfferTypeAdapter? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    private var offerCouponAdapter: OfferCouponAdapter? = null
    private var promoCouponAdapter: PromoCouponAdapter? = null
    private var seatsWithComma: String = ""
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Fixed for the activity's life; it is sent as text, not as a number.
     */
    private val couponType: String = "2"
    private val isAndroid: String = "true"
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var promoCouponUserID: String = ""
    private var selectedOfferType: String = ""
    private var offerSelected: Boolean = false
    private var couponCode: String = ""
    private var otp: String = ""
    private var payMethodId: String? = null
    private var key: String = ""
    private var email: String = ""
    private var fareBreakupAdapter: FareBreakupAdapter? = null
    private var resendOtpUrl: String? = null
    /**
     * Fixed as "json" unless reassigned; it names the response format.
     */
    private var responseFormat: String = "json"
    private var paymentOptionList: MutableList<PayGayType>? = null
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private var phoneBookingHintAdapter: PhoneBookingHintAdapter? = null
    private var layoutManagerPhoneBooking: RecyclerView.LayoutManager? = null
    private var privilegeCardNumber: String = ""
    private var useEDiscount: String = "false"
    private var offersList: MutableList<OfferCoupon>? = null
    private var offerTypeList: MutableList<OffersDropdown>? = null
    /**
     * Offer, promo and smart-mile lists start empty rather than null, unlike offersList and
     * offerTypeList above, which are nullable.
     */
    private var offerCouponList: MutableList<OfferCoupon> = arrayListOf()
    private var promoCouponList: MutableList<PromotionCoupon> = arrayListOf()
    private var smartMilesList: MutableList<SmartMile> = arrayListOf()
    private var returnDate: String = ""
    private var journeyDate: String = ""
    private var journeyDateReturn: String = ""
    private var isRoundTripForOffer: String = "false"
    private var isAllTrip: String = "false"
    private var excludeWallet: String = "false"
    private var smartMilesDiscount: String = ""
    private var bottomSheetOfferDialog: BottomSheetDialog? = null
    private var isBima: String = "false"
    private var taxStatus: String = ""
    private var boardingDestination: String = ""
    /**
     * Non-null defaults, so code that reads them before a response has filled them does not need a
     * null check.
     */
    private var ticketDetailsModel: TicketDetailsModel = TicketDetailsModel()
    private var dealForReservation: DealForReservation = DealForReservation()
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var paymentMethodList: MutableList<PayGayType>? = null
    private var orderId: String = ""
    private var dialogType: String = ""
    private var isAlreadyApplied: Boolean = false
    private var appliedCouponAdapter: AppliedCouponAdapter? = null
    private var isAlreadyPopShowing: Boolean = false
    private var isCancelProtect: Boolean = true
    /**
     * Starts empty; an empty list means no coupon details are held.
     */
    private var couponDetails: MutableList<CouponDetails> = arrayListOf()
    private var source: String = ""
    private var destination: String = ""
    private var payGayType: String? = null
    private var payGayUrl: String? = null
    private var payCharges: MutableList<PayGayType> = arrayListOf()
    private var phoneBookHintList: MutableList<PhoneBookHint> = arrayListOf()
    private var totalPhoneBookingFare: Double = 0.0
    private var isFareBreakupFail: Boolean = false
    /**
     * Evaluated once, when the activity instance is constructed and before any lifecycle callback
     * runs, so the list exists before the screen is built.
     */
    private var virtualBanksList: MutableList<rb_virtual_banks> = getRbVirtualBanks1()
    private var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter? = null
    private var imgUrl: String = ""
    private var serviceDetailsUrl: String = ""
    /**
     * Request code for the payment result delivered back to this activity; it must stay distinct
     * from any other request code the activity uses, or results would be routed to the wrong
     * handler.
     */
    private val B2B_PG_REQUEST_CODE: Int = 777
    /**
     * False by default.
     */
    private var isWhatsappEnabled: Boolean = false
    private var merchantID: String = ""
    private var merchantTransactionID: String = ""
    private var saltKey: String = ""
    private var saltIndex: String = ""
    /**
     * These strings start empty until assigned.
     */
    private var paymentpagehtml: String = ""
    private var ppnnr: String = ""
    private var paymentinnerpagehtml: String = ""

}
