package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Patterns
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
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
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PrivilegeCardDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.JsonObject
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import retrofit2.Call

/**
 * Screen that validates cash coupons and books the e-ticket, and also receives Razorpay and
 * Worldline checkout results.
 */
class PaymentDetailsActivity : AppCompatActivity(),
    OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private var bookTicketUrl: String? = null
    private var couponUrl: String? = null
    private var authToken: String? = null
    private var previousPnrNumber: String = ""
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var promoCouponUserID: String = ""
    private var couponCode: String = ""
    private var email: String = ""
    private var isWakeupOn = false
    private var isWhatsappEnabled = false
    private var responseFormat: String = ""
    private var payGayType: String? = null
    private var gstId: String? = null
    private var gstName: String? = null
    private var privilegeCardNumber: String = ""
    private var smartMilesDiscount: String = ""
    private var isSmartMiles: String = ""
    private var referralCode: String = ""
    private var deviceId: String = ""
    private var v_bank: String = ""
    private var isEPhoneBooking: String = ""
    private var isWalletBooking: String = ""
    private var isBima: String = ""
    private var resId: String = ""
    private var originId: String = ""
    private var destinationId: String = ""
    private var boardingAt: String = ""
    private var dropOff: String = ""
    private var seats: String = ""
    private var isRoundTrip: String = ""
    private lateinit var paymentOptionList: List<PayGayType>
    private var isCancelProtect = false
    private var nativeAppType: String? = null
    private val isPrimary: Boolean = false
    private var contactDetails: Contacts = Contacts()
    private var passengerList: List<Seats> = ArrayList()
    private var appliedCouponList: List<AppliedCoupon> = ArrayList()
    private val idCardType = ""

    private fun validateCouponApi() {
        val retrofitInstance = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)

        // This call is only used unchanged when phone validation is off and the input passes the
        // email check below.
        var validateCouponCall = retrofitInstance.validateCoupon(couponCode, email, responseFormat, null)

        // When phone validation is allowed, the email field may hold a phone number. The phone
        // pattern is tested first, so input matching both patterns is sent as a phone number with
        // a null email.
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

        // The request's string form is kept in couponUrl and passed to callRetrofit along with the
        // call.
        couponUrl = validateCouponCall.request().toString()
        ApiRepo.callRetrofit(validateCouponCall, this, couponUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun bookETicketApi() {
        val bookETicketCall: Call<JsonObject>

        val retrofitInstance = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)

        val updateTransactionData = BookETicketRequest()
        // Without a promotional wallet this stays "false". With one it is "true", except that
        // isBima == "true" turns it back to "false".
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
            // Fares are read from getSelectedSeats() at the passenger's index. If that list is
            // non-empty, it must hold at least as many entries as passengerList, or indexing
            // throws.
            for (i in 0..seatCount) {
                val seats = Seats()
                seats.setPrimary(isPrimary)
                seats.seatNumber = passengerList[i].seatNumber

                if (isBima == "true") {
                    if (getSelectedSeats().size > 0)
                        // The fare goes through its string form. A null fare leaves the seat fare
                        // null, and a non-numeric string throws NumberFormatException.
                        seats.fare = getSelectedSeats()[i].fare?.toString()?.toDouble() // Seats Fare
                } else {
                    if (getSelectedSeats().size > 0)
                        seats.fare = getSelectedSeats()[i].fare?.toString()?.toDouble() // Seats Fare
                }

                seats.sex = passengerList[i].sex
                seats.name = passengerList[i].name
                seats.age = passengerList[i].age
                // toBoolean() is true only for "true", ignoring case. Any other value, including
                // "", sends false.
                seats.isRoundTripSeat = isRoundTrip.toBoolean()
                // A null ID number is left unset, while a blank one is sent as the literal string
                // "null".
                if (passengerList[i]?.idCardNumber != null) {
                    if (passengerList[i]?.idCardNumber.isNullOrBlank()) {
                        seats.idCardNumber = "null"
                    } else {
                        seats.idCardNumber = passengerList[i]?.idCardNumber
                    }
                }
                // The ID type is copied only when non-null, so the seat keeps its own default
                // otherwise.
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

        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId

        updateTransactionData.passengerGstDetails = passengerGstDetails

        val offerCouponData = ArrayList<OfferCouponDetailsParams>()
        // Cash coupon details are sent only when a coupon code was entered and at least one coupon
        // was applied.
        if (couponCode.isNotEmpty()) {
            if (appliedCouponList.isNotEmpty()) {
                val appliedCouponSize = appliedCouponList.size - 1
                for (i in 0..appliedCouponSize) {
                    val offerCouponDetailsParams = OfferCouponDetailsParams()
                    offerCouponDetailsParams.couponCode = appliedCouponList[i]?.couponCode ?: getString(R.string.empty)
                    // With phone validation off, a missing email becomes the empty string
                    // resource. With it on, the email may stay null and the phone number is sent
                    // too.
                    if (!AppData.getAllowCashCouponValidationWithPhoneNumber()) {
                        offerCouponDetailsParams.email = appliedCouponList[i]?.email ?: getString(R.string.empty)
                    } else {
                        offerCouponDetailsParams.email = appliedCouponList[i]?.email
                        offerCouponDetailsParams.phoneNumber = appliedCouponList[i].phoneNumber
                    }
                    offerCouponData.add(offerCouponDetailsParams)
                    // The same list is reassigned on each pass, so after the loop it holds every
                    // applied coupon.
                    updateTransactionData.cashCouponDetails = offerCouponData
                }
            }
        }

        val smartMilesDetailsList = ArrayList<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            val smartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMilesDetailsList.add(smartMilesDetails)
        }
        // This is always set; it is an empty list unless isSmartMiles is "true".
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

        // GST info is attached only when the launching intent carries "pin_code_info".
        if (intent.hasExtra("pin_code_info")) {
            updateTransactionData.gst_info = getGstInfo()
        }
        // For wallet or e-phone bookings, the first payment option's id replaces payGayType.
        // paymentOptionList is lateinit, so it must be assigned before this runs.
        if(isWalletBooking == "true" || isEPhoneBooking == "true"){
            if(paymentOptionList.size > 0) payGayType = paymentOptionList[0].getPayGayTypeId()
        }
        // payGayType and authToken must be non-null here, because the !! throws
        // NullPointerException otherwise.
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
        // The request's string form is kept in bookTicketUrl and passed to callRetrofit together
        // with the call.
        bookTicketUrl = bookETicketCall.request().toString()
        ApiRepo.callRetrofit(bookETicketCall, this, bookTicketUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

}
